/*
 * Turns the callback-based ShopClientAsync ticket-forwarding calls into suspend functions for
 * TicketForwardBackend. Each of the four methods switches to Dispatchers.IO, suspends in
 * suspendCancellableCoroutine, and builds a ResultCallback that resumes the caller with the
 * response or throws. It then logs at debug level and starts the backend call with that callback.
 * Besides the injected asyncBackend and the file-level logger, no state is shared, so the calls
 * may run in any order or concurrently.
 */
package com.fenmetix.client.backend

import com.fenmetix.client.logic.TicketForwardBackend
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse
import com.fenmetix.shop.ShopClientAsync
import com.fenmetix.utils.logging.getLogger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Single logger for the file, used only for the debug line written before each backend call.
 */
private val LOG = getLogger(AndroidForwardBackend::class.java)

/**
 * Keeps no mutable state. Each call makes its own callback and continuation, so overlapping calls
 * cannot cross results.
 */
class AndroidForwardBackend(
    private val asyncBackend: ShopClientAsync
) : TicketForwardBackend {

    override suspend fun forward(request: ForwardTicketRequest): ForwardTicketResponse  = withContext(
        Dispatchers.IO) {
            // The coroutine stays suspended until asyncBackend calls one of the callback methods.
            // The backend call is started inside this block, after the callback exists.
            suspendCancellableCoroutine { continuation ->
                val callback =
                    object : ResultCallback<ForwardTicketResponse> {
                        override fun onSuccess(result: ForwardTicketResponse?) {
                            // A null success result is turned into a failure so the non-null
                            // return type holds. For example, onSuccess(null) makes forward throw
                            // a RuntimeException whose message names the ForwardTicketResponse
                            // class.
                            result?.let {
                                continuation.resume(result)
                            } ?: run {
                                continuation.resumeWithException(RuntimeException("null result for ${ForwardTicketResponse::class.java}"))
                            }
                        }

                        // A null exception is replaced with a RuntimeException, so the caller
                        // always gets a real Throwable to catch.
                        override fun onError(exception: Exception?) {
                            continuation.resumeWithException(
                                exception ?: RuntimeException("null exception error for ${ForwardTicketResponse::class.java}")
                            )
                        }
                    }
                // Logs the whole request via its toString, so whatever that string contains ends
                // up in debug logs.
                LOG.debug("sending $request")
                // The callback must fire once per request. Resuming the same continuation a second
                // time makes kotlinx.coroutines throw IllegalStateException.
                asyncBackend.forwardTicket(request, callback)
            }
        }

    // Same bridge as forward but takes no request, so the log line is a fixed message. A null
    // result or null exception is reported with the GetForwardedTicketResponse class name.
    override suspend fun getForwardedTickets(): GetForwardedTicketResponse = withContext(
        Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->
                val callback =
                    object : ResultCallback<GetForwardedTicketResponse> {
                        override fun onSuccess(result: GetForwardedTicketResponse?) {
                            result?.let {
                                continuation.resume(result)
                            } ?: run {
                                continuation.resumeWithException(RuntimeException("null result for ${GetForwardedTicketResponse::class.java}"))
                            }
                        }

                        override fun onError(exception: Exception?) {
                            continuation.resumeWithException(
                                exception ?: RuntimeException("null exception error for ${GetForwardedTicketResponse::class.java}")
                            )
                        }
                    }
                LOG.debug("getting forwarded tickets from backend")
                asyncBackend.getForwardedTickets(callback)
            }
        }

    // Same bridge for confirming a forwarded ticket. A null result becomes a RuntimeException
    // naming ConfirmForwardedTicketResponse.
    override suspend fun confirm(request: ConfirmForwardedTicketRequest): ConfirmForwardedTicketResponse = withContext(
        Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            val callback =
                object : ResultCallback<ConfirmForwardedTicketResponse> {
                    override fun onSuccess(result: ConfirmForwardedTicketResponse?) {
                        result?.let {
                            continuation.resume(result)
                        } ?: run {
                            continuation.resumeWithException(RuntimeException("null result for ${ConfirmForwardedTicketResponse::class.java}"))
                        }
                    }

                    override fun onError(exception: Exception?) {
                        continuation.resumeWithException(
                            exception ?: RuntimeException("null exception error for ${ConfirmForwardedTicketResponse::class.java}")
                        )
                    }
                }
            LOG.debug("sending $request")
            // Starts the asynchronous confirm call, and the coroutine resumes only through the
            // callback above.
            asyncBackend.confirmFoward(request, callback)
        }
    }

    // Same bridge for cancelling a forwarding, with null handling that names
    // CancelForwardingResponse.
    override suspend fun cancel(request: CancelForwardingRequest): CancelForwardingResponse = withContext(
        Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            val callback =
                object : ResultCallback<CancelForwardingResponse> {
                    override fun onSuccess(result: CancelForwardingResponse?) {
                        result?.let {
                            continuation.resume(result)
                        } ?: run {
                            continuation.resumeWithException(RuntimeException("null result for ${CancelForwardingResponse::class.java}"))
                        }
                    }

                    override fun onError(exception: Exception?) {
                        continuation.resumeWithException(
                            exception ?: RuntimeException("null exception error for ${CancelForwardingResponse::class.java}")
                        )
                    }
                }
            LOG.debug("sending $request")
            // The result arrives through the callback, and withContext returns that value to the
            // caller after switching back from Dispatchers.IO.
            asyncBackend.cancelForward(request, callback)
        }
    }
}
