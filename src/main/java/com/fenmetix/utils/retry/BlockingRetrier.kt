/*
 * Retries a task on the calling thread, sleeping retryPauseMs through the injected Clock between
 * tries. It keeps going until the task returns non-null or stops throwing exceptions the caller
 * marks as retryable. stop clears the volatile flag, so a loop exits after its current try or
 * pause.
 */
package com.fenmetix.utils.retry

import com.fenmetix.utils.logging.getLogger
import com.fenmetix.utils.time.Clock
import com.fenmetix.utils.time.SystemClock

class BlockingRetrier(
    private val retryPauseMs: Long,
    private val clock: Clock = SystemClock()
) : Retrier {

    @Volatile
    private var isStarted = false

    private val log = getLogger(BlockingRetrier::class.java.name)

    override fun <T> retryOnNull(onNull: () -> Unit, onSuccess: (T) -> Unit, task: () -> T?) {
        log.entering()
        isStarted = true
        // Ends without calling onSuccess if stop clears the flag during a try or pause.
        while (isStarted) {
            val taskResult = task()
            if (taskResult != null) {
                onSuccess(taskResult)
                return
            }
            onNull()
            clock.sleep(retryPauseMs)
        }
    }

    override fun stop() {
        log.entering()
        isStarted = false
    }

    override fun <T> retryOnException(tryLogMessage: String?, warningMsg: String,
        isRetryException: (e: Exception) -> Boolean, task: () -> T?,
    ): T? {
        // Counts from 1 up to 20 and then wraps; it drives both the first-try info log and the
        // periodic warning.
        var numTries = 1
        isStarted = true
        while (true) {
            try {
                logMessageOnFirstTry(numTries, tryLogMessage)
                return task()
            } catch (e: Exception) {
                if (isRetryException(e)) {
                    numTries = logExceptionEvery20thTry(numTries, warningMsg, e)
                    clock.sleep(retryPauseMs)
                    checkForInterruption(warningMsg)
                    // Checked only after a retryable failure and its pause, so stop never cuts
                    // short a try that succeeds.
                    if (!isStarted) {
                        val msg = "stopped while trying $warningMsg - throwing RuntimeException"
                        log.error(msg)
                        throw RuntimeException("stopped while retrying $warningMsg")
                    }
                } else {
                    log.warn("Unrecoverable exception occurred: $e")
                    // A non-retryable exception is swallowed and reported as null, the same as a
                    // task returning null.
                    return null
                }
            }
        }
    }

    override fun <T> retryOnAnyException(tryLogMessage: String?, warningMsg: String, task: () -> T?): T {
        // Every exception is retried; a null result makes the !! throw NullPointerException.
        return retryOnException(tryLogMessage, warningMsg, { true }, task)!!
    }

    private fun logExceptionEvery20thTry(numTries: Int, warningMsg: String, e: Exception): Int {
        var numTries = numTries
        // Warns on failures 1, 21, 41 and so on. Failure 1 logs and moves to 2, failures 2 to 19
        // count up to 20, and failure 20 wraps to 1, which also shows tryLogMessage again on try
        // 21.
        when (numTries) {
            1 -> {
                log.warn(warningMsg + " - " + e)
                numTries++
            }
            20 -> {
                numTries = 1
            }
            else -> {
                numTries++
            }
        }
        return numTries
    }

    private fun logMessageOnFirstTry(numTries: Int, tryLogMessage: String?) {
        val isFirstTry = numTries == 1
        if (isFirstTry && tryLogMessage != null) {
            log.info(tryLogMessage)
        }
    }

    private fun checkForInterruption(warningMsg: String) {
        if (Thread.currentThread().isInterrupted) {
            val msg = "Interrupted while trying $warningMsg - throwing RuntimeException"
            log.error(msg)
            throw RuntimeException("Interrupted while trying $warningMsg")
        }
    }
}
