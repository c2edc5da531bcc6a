/*
 * Common contract for retrying a task until it yields a non-null result or stops throwing, with
 * stop to end a retry in progress.
 */
package com.fenmetix.utils.retry

interface Retrier {
    fun <T> retryOnNull(onNull: () -> Unit = {}, onSuccess: (task: T) -> Unit = {}, task: () -> T?)

    fun <T> retryOnAnyException(tryLogMessage: String? = null, warningMsg: String, task: () -> T?): T

    fun <T> retryOnException(
        tryLogMessage: String? = null,
        warningMsg: String,
        isRetryException: (e: Exception) -> Boolean,
        task: () -> T?,
    ): T?

    @Throws(InterruptedException::class)
    fun stop()
}
