package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.apps.component.authentication.model.Tokens
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse
import com.fenmetix.kmm.system.messages.backend.UnsubscribeRequest
import com.fenmetix.kmm.system.messages.backend.UnsubscribeResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement

// Suspending backend calls that cancel an entitlement and unsubscribe. Each fetches tokens,
// sends its request, and reads the reply or turns a failure into an error result.
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val client: HttpClient,
    private val tokenProvider: TokenProvider
) : Api {

    override suspend fun cancelEntitlement(request: CancelEntitlementRequest): Api.Result<CancelEntitlementResponse> {
        val url = apiConfig.cancelEntitlementUrl
        // These calls need a logged-in user; without one they fail with AUTH_ERROR
        val requiresAuth = true
        return try {
            // Used as an expression, this when must cover every GetTokenResult, so these three
            // branches are all the outcomes getTokens can return here.
            when (val tokensReceived = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated -> {
                    // Unlike NotLoggedIn, this case goes through postLogoutAndGetAuthError instead
                    // of returning AUTH_ERROR directly.
                    postLogoutAndGetAuthError()
                }
                is TokenSuccess -> {
                    val tokens = tokensReceived.tokens
                    Napier.d("sending request")
                    val prepareRequest = HttpRequestBuilder().apply {
                        url(url)
                        build(this, request, tokens)
                    }
                    // Ktor's execute() without a block reads the whole reply before returning, so
                    // body() can still be called after it.
                    val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                    // A reply that cannot be read as CancelEntitlementResponse throws here and
                    // ends in the catch below, not in Success.
                    val body: CancelEntitlementResponse = response.body()
                    Napier.d("response received")
                    Api.Result.Success(body)
                }
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (!requiresAuth) {
                        Napier.d("sending request")
                        val prepareRequest = HttpRequestBuilder().apply {
                            url(url)
                            // With null tokens the request goes out without credentials.
                            build(this, request, null)
                        }
                        val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                        val body: CancelEntitlementResponse = response.body()
                        Napier.d("response received")
                        Api.Result.Success(body)
                    } else {
                        AUTH_ERROR
                    }
                }
            }
        } catch (e: Throwable) {
            // Any Throwable from fetching tokens, sending or reading the reply becomes a result
            // from evaluate instead of leaving this function.
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    /**
     * This mirrors cancelEntitlement, and only the URL and the request and response types differ,
     * so a change to one usually belongs in both.
     */
    override suspend fun unsubscribe(request: UnsubscribeRequest): Api.Result<UnsubscribeResponse> {
        val url = apiConfig.unsubscribeUrl
        // These calls need a logged-in user; without one they fail with AUTH_ERROR
        val requiresAuth = true
        return try {
            when (val tokensReceived = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated -> {
                    postLogoutAndGetAuthError()
                }
                is TokenSuccess -> {
                    val tokens = tokensReceived.tokens
                    Napier.d("sending request")
                    val prepareRequest = HttpRequestBuilder().apply {
                        url(url)
                        build(this, request, tokens)
                    }
                    val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                    val body: UnsubscribeResponse = response.body()
                    Napier.d("response received")
                    Api.Result.Success(body)
                }
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (!requiresAuth) {
                        Napier.d("sending request")
                        val prepareRequest = HttpRequestBuilder().apply {
                            url(url)
                            build(this, request, null)
                        }
                        val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                        val body: UnsubscribeResponse = response.body()
                        Napier.d("response received")
                        Api.Result.Success(body)
                    } else {
                        AUTH_ERROR
                    }
                }
            }
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

}
