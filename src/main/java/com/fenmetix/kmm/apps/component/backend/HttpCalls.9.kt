package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url

/**
 * Implements Api. Each call looks up tokens first, then sends the request, and reports every
 * outcome as an Api.Result instead of throwing.
 */
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient
) : Api {

    override suspend fun confirmFoward(request: ConfirmForwardedTicketRequest): Api.Result<ConfirmForwardedTicketResponse> {
        val url = apiConfig.confirmForwardedTicketUrl
        // Without a login this call is rejected instead of being sent unauthenticated.
        val requiresAuth = true
        try {
            // Tokens are fetched on every call. A session that is no longer authenticated goes
            // through postLogoutAndGetAuthError, while a missing login falls to the NotLoggedIn
            // branch.
            return when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    client.request {
                        url(url)
                        build(request, tokenResult.tokens)
                    }.body<ConfirmForwardedTicketResponse>()
                        .let {
                            Napier.d("response received")
                            Api.Result.Success(it)
                        }
                }
                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (requiresAuth) {
                        // Unlike NotAuthenticated, this returns AUTH_ERROR without any logout
                        // step.
                        AUTH_ERROR
                    } else {
                        Napier.d("sending request")
                        client.request {
                            url(url)
                            // Passes null in place of tokens for the request sent without a login.
                            build(request, null)
                        }.body<ConfirmForwardedTicketResponse>()
                            .let {
                                Napier.d("response received")
                                Api.Result.Success(it)
                            }
                    }
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            // Anything thrown inside the try lands here, including token lookup, transport and
            // body deserialization failures. evaluate turns it into a result, so callers never
            // receive an exception from this method.
            return evaluate(throwable)
        }
    }

    /**
     * Follows the same token, request and error flow as confirmFoward, so changes to one usually
     * apply to both.
     */
    override suspend fun cancelForward(request: CancelForwardingRequest): Api.Result<CancelForwardingResponse> {
        val url = apiConfig.cancelForwardingUrl
        // Without a login this call is rejected instead of being sent unauthenticated.
        val requiresAuth = true
        try {
            return when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    client.request {
                        url(url)
                        build(request, tokenResult.tokens)
                    }.body<CancelForwardingResponse>()
                        .let {
                            Napier.d("response received")
                            Api.Result.Success(it)
                        }
                }
                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (requiresAuth) {
                        AUTH_ERROR
                    } else {
                        Napier.d("sending request")
                        client.request {
                            url(url)
                            build(request, null)
                        }.body<CancelForwardingResponse>()
                            .let {
                                Napier.d("response received")
                                Api.Result.Success(it)
                            }
                    }
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            return evaluate(throwable)
        }
    }

}
