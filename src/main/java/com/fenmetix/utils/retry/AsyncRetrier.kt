/*
 * Runs a task over and over on a GlobalScope coroutine until it returns non-null, pausing
 * retryPauseMs between tries. stop clears the shared flag and blocks on a latch until the running
 * try finishes. The exception-based retry methods throw UnsupportedOperationException.
 */
package com.fenmetix.utils.retry

import com.fenmetix.utils.logging.getLogger
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AsyncRetrier(
    private val retryPauseMs: Long,
) : Retrier {

    @Volatile
    private var isStarted = false

    private val log = getLogger(AsyncRetrier::class.java.name)

    /**
     * Starts at count 0, so stop before any retry returns at once; each retryOnNull replaces it
     * with a latch of count 1.
     */
    private var tryingLatch = CountDownLatch(0)

    @OptIn(DelicateCoroutinesApi::class)
    override fun <T> retryOnNull(onNull: () -> Unit, onSuccess: (T) -> Unit, task: () -> T?) {
        log.entering()
        isStarted = true
        tryingLatch = CountDownLatch(1)
        GlobalScope.launch {
            try {
                while (isStarted) {
                    val taskResult = task()
                    if (taskResult != null) {
                        // Cleared before onSuccess so the loop ends after this pass.
                        isStarted = false
                        onSuccess(taskResult)
                        tryingLatch.countDown()
                    } else {
                        onNull()
                        Thread.sleep(retryPauseMs)
                    }
                }
            } finally {
                // Also releases stop when task or onSuccess throws; counting down a latch already
                // at zero has no effect.
                tryingLatch.countDown()
            }
        }
    }

    override fun <T> retryOnException(tryLogMessage: String?, warningMsg: String,
        isRetryException: (e: Exception) -> Boolean, task: () -> T?,
    ): T? {
        throw UnsupportedOperationException("Not implemented")
    }

    override fun <T> retryOnAnyException(tryLogMessage: String?, warningMsg: String, task: () -> T?): T {
        throw UnsupportedOperationException("Not implemented")
    }

    @Throws(InterruptedException::class)
    override fun stop() {
        log.debug("Stopping retry - waiting for current try to finish - trying: $isStarted")
        isStarted = false
        // Waits through any task and pause in progress, so stop can block for up to one try plus
        // retryPauseMs.
        tryingLatch.await()
        log.debug("finished stopping retry")
    }
}
