/*
 * Abstracts reading time, sleeping, periodic listener ticks and delayed tasks behind one contract.
 */
package com.fenmetix.utils.time

interface Clock {

    fun currentTimeMillis(): Long

    fun sleep(milliseconds: Long)

    fun register(listener: () -> Unit)

    fun start()

    fun stop()

    fun schedule(delayMS: Long, task: () -> Unit)

    fun cancelScheduledTasks()

}
