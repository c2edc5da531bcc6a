/*
 * Clock driven by the caller instead of real time. currentTimeMillis cycles through the times
 * given to the constructor, elapseTime fires the registered listeners on demand, and
 * runScheduledTask runs the latest scheduled task. The wasStopped and schedulersWereCanceled
 * queries report whether stop or cancelScheduledTasks was ever called.
 */
package com.fenmetix.utils.time

import java.util.concurrent.atomic.AtomicInteger

class ManualClock : Clock {

    @Volatile
    private var wasStopped = false

    @Volatile
    private var wasStoppedOnce = false

    @Volatile
    private var isManualElapsing = false

    @Volatile
    private var schedulersWereCanceled = false

    var lastSleepTime: Long? = null
        private set

    private val timesCounter = AtomicInteger(0)

    private var scheduledTask: () -> Unit = {}

    private val times: LongArray
    private val sleepTime: Int

    private val listeners = mutableListOf<() -> Unit>()

    constructor(sleepTime: Int, vararg currentTimes: Long) {
        times = currentTimes
        this.sleepTime = sleepTime
    }

    constructor(vararg currentTimes: Long) {
        times = currentTimes
        sleepTime = 0
    }

    override fun currentTimeMillis(): Long {
        if (times.isEmpty()) {
            throw RuntimeException("no times set in constructor")
        }
        // Round robin, so with times (10, 20) successive calls return 10, 20, 10 and so on.
        return times[timesCounter.getAndIncrement() % times.size]
    }

    override fun sleep(milliseconds: Long) {
        // Records the requested duration, but only blocks for the constructor's sleepTime, which
        // is 0 by default.
        lastSleepTime = milliseconds
        try {
            Thread.sleep(sleepTime.toLong())
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    override fun register(listener: () -> Unit) {
        listeners.add(listener)
    }

    override fun start() {
        wasStopped = false
    }

    override fun stop() {
        wasStopped = true
        wasStoppedOnce = true

        // Inside elapseTime the clear is left to elapseTime, which does it once all listeners have
        // run, so the list is not emptied mid-iteration.
        if (!isManualElapsing) {
            listeners.clear()
        }
    }

    override fun schedule(delayMS: Long, task: () -> Unit) {
        // The delay is ignored, and each call replaces the previously scheduled task.
        scheduledTask = task
    }

    override fun cancelScheduledTasks() {
        scheduledTask = {}
        schedulersWereCanceled = true
    }

    fun runScheduledTask() {
        scheduledTask.invoke()
    }

    fun elapseTime() {
        isManualElapsing = true
        listeners.forEach { action -> action.invoke() }

        if (wasStopped) {
            listeners.clear()
        }
        isManualElapsing = false
    }

    /**
     * Stays true once stop has been called, even after a later start.
     */
    fun wasStopped() = wasStoppedOnce

    fun schedulersWereCanceled() = schedulersWereCanceled
}
