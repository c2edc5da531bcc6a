package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse

// Suspending backend calls that forward a ticket and fetch forwarded tickets.
// Each call gets tokens, sends the request, and maps the response or failure
// to an Api.Result.
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient
) : Api {

    override suspend fun forwardTicket(request: ForwardTicketRequest): Api.Result<ForwardTicketResponse> {
        val url = apiConfig.forwardTicketUrl
        // This endpoint needs a logged-in user.
        val requiresAuth = true
        return try {
            // A return inside this when leaves the function at once, so token failures skip body
            // decoding and the success path.
            val response = when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, tokens.tokens)
                        }
                        .execute()
                    httpResponse
                }
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    // With requiresAuth fixed at true, a caller who is not logged in gets
                    // AUTH_ERROR and no request is sent.
                    if (requiresAuth) return AUTH_ERROR
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, null)
                        }
                        .execute()
                    httpResponse
                }
            }
            // The body is decoded here, so a malformed or mismatched body throws and is mapped by
            // evaluate like a network failure.
            val forwardTicketResponse: ForwardTicketResponse = response.body()
            Napier.d("response received")
            Api.Result.Success(forwardTicketResponse)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            // Every Throwable from fetching tokens, sending or decoding becomes an Api.Result here
            // instead of reaching the caller.
            evaluate(e)
        }
    }

    /**
     * Sends an empty GetForwardedTicketRequest; token handling follows the same rules as
     * forwardTicket.
     */
    override suspend fun getForwardedTickets(): Api.Result<GetForwardedTicketResponse> {
        val url = apiConfig.getForwardedTicketUrl
        val request = GetForwardedTicketRequest()
        // This endpoint needs a logged-in user.
        val requiresAuth = true
        return try {
            val response = when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, tokens.tokens)
                        }
                        .execute()
                    httpResponse
                }
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    // As in forwardTicket, a caller who is not logged in gets AUTH_ERROR without
                    // any network call.
                    if (requiresAuth) return AUTH_ERROR
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, null)
                        }
                        .execute()
                    httpResponse
                }
            }
            // A decoding failure here is caught and mapped by evaluate, as in forwardTicket.
            val getForwardedTicketResponse: GetForwardedTicketResponse = response.body()
            Napier.d("response received")
            Api.Result.Success(getForwardedTicketResponse)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }
}
