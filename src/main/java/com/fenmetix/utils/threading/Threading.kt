/*
 * Runs each lambda on its own new thread, which exits afterwards; its result and any exception are
 * dropped.
 */
package com.fenmetix.utils.threading

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Threading {

    fun executeParallel(runnable: () -> Unit) {
        val service: ExecutorService = Executors.newSingleThreadExecutor()
        service.submit(runnable)
        service.shutdown()
    }
}
