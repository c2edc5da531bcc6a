package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement

// Each call fetches a token, sends the request with it,
// and turns the reply or any failure into an Api.Result.
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient,
) : Api {

    override suspend fun getHistory(request: GetHistoryRequest): Api.Result<GetHistoryResponse> {
        // Always true here, so the NotLoggedIn branch returns AUTH_ERROR and never sends the
        // request without tokens.
        val requiresAuth = true
        val url = apiConfig.getHistoryUrl
        // The token fetch is inside the try, so a throw from getTokens, the send or the decode all
        // reach evaluate.
        return try {
            val httpResponse: HttpResponse =
                when (val result = tokenProvider.getTokens()) {
                    is TokenSuccess -> {
                        Napier.d("sending request")
                        HttpStatement(
                            HttpRequestBuilder().apply {
                                url(url)
                                // The tokens from TokenSuccess go to build; on the NotLoggedIn
                                // path null is passed instead.
                                build(request, result.tokens)
                            },
                            client,
                        ).execute()
                    }
                    is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                    is GetTokenResult.Fail.NotLoggedIn -> {
                        // Without a login the request goes out without tokens unless auth is required.
                        if (requiresAuth) return AUTH_ERROR
                        Napier.d("sending request")
                        HttpStatement(
                            HttpRequestBuilder().apply {
                                url(url)
                                build(request, null)
                            },
                            client,
                        ).execute()
                    }
                }

            // A reply that cannot be read as GetHistoryResponse throws here and is handled by the
            // catch, not returned as Success.
            Api.Result.Success(
                httpResponse.call.body<GetHistoryResponse>().also {
                    Napier.d("response received")
                },
            )
        } catch (e: Throwable) {
            // Only the message and cause are logged, not the stack trace.
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    override suspend fun updateAreaCount(request: UpdateAreaCountRequest): Api.Result<UpdateAreaCountResponse> {
        // Always true here, so a NotLoggedIn result returns AUTH_ERROR before any request is sent.
        val requiresAuth = true
        val url = apiConfig.updateAreaCountUrl
        // The NotAuthenticated branch returns from the whole function, so it does not pass through
        // the Success wrapping or the catch.
        return try {
            val httpResponse: HttpResponse =
                when (val result = tokenProvider.getTokens()) {
                    is TokenSuccess -> {
                        Napier.d("sending request")
                        HttpStatement(
                            HttpRequestBuilder().apply {
                                url(url)
                                build(request, result.tokens)
                            },
                            client,
                        ).execute()
                    }
                    is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                    is GetTokenResult.Fail.NotLoggedIn -> {
                        // Without a login the request goes out without tokens unless auth is required.
                        if (requiresAuth) return AUTH_ERROR
                        Napier.d("sending request")
                        HttpStatement(
                            HttpRequestBuilder().apply {
                                url(url)
                                build(request, null)
                            },
                            client,
                        ).execute()
                    }
                }

            Api.Result.Success(
                httpResponse.call.body<UpdateAreaCountResponse>().also {
                    Napier.d("response received")
                },
            )
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }
}
