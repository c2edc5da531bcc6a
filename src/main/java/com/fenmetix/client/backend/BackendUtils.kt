/*
 * Turns callback-style ResultCallback requests into suspend calls. Each function passes doRequest
 * an anonymous callback that resumes the suspended coroutine with non-null data or with an
 * exception. wrapCallbackThrowing passes failures on to the caller, while wrapCallback catches
 * them and returns null.
 */
package com.fenmetix.client.backend

import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.utils.logging.getLogger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends on the IO dispatcher until the callback delivers a result; a null result or an error is thrown.
suspend inline fun <reified R> wrapCallbackThrowing(crossinline doRequest: (ResultCallback<R>) -> Unit): R =
    withContext(Dispatchers.IO) {
        // doRequest is invoked inside this block on the IO dispatcher, and the caller stays
        // suspended until one of the callback methods resumes it.
        suspendCancellableCoroutine { continuation ->
            doRequest(object : ResultCallback<R> {
                override fun onSuccess(data: R?) {
                    // The return type is non-null R, so a null payload is treated as a failure
                    // rather than returned.
                    if (data != null) {
                        continuation.resume(data)
                    } else {
                        continuation.resumeWithException(RuntimeException("null result for ${R::class.java}"))
                    }
                }

                override fun onError(exception: Exception?) {
                    // A null exception is replaced, so the caller always receives a throwable to
                    // handle.
                    continuation.resumeWithException(exception ?: RuntimeException("null exception error for ${R::class.java}"))
                }
            })
        }
    }
// Same as wrapCallbackThrowing, but logs a failure and returns null instead of throwing.
suspend inline fun <reified R> wrapCallback(crossinline doRequest: (ResultCallback<R>) -> Unit): R? = try {
    withContext(Dispatchers.IO) {
        suspendCancellableCoroutine<R> { continuation ->
            doRequest(object : ResultCallback<R> {
                override fun onSuccess(data: R?) {
                    if (data != null) {
                        continuation.resume(data)
                    } else {
                        continuation.resumeWithException(RuntimeException("null result for ${R::class.java}"))
                    }
                }

                override fun onError(exception: Exception?) {
                    continuation.resumeWithException(exception ?: RuntimeException("null exception error for ${R::class.java}"))
                }
            })
        }
    }
} catch (e: Exception) {
    // Only the exception's string form is logged at debug level, so callers get null and cannot
    // tell a null result from an error.
    getLogger("BackendUtils").debug("Request failed - $e")
    null
}
