package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.AppFeedbackRequest
import com.fenmetix.kmm.system.messages.backend.AppFeedbackResponse
import com.fenmetix.kmm.system.messages.backend.LogoutResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request

internal class HttpCalls(private val apiConfig: ApiConfig,
                         private val tokenProvider: TokenProvider,
                         private val client: HttpClient) : Api {

    override suspend fun logout() {
        val url = apiConfig.logoutUrl
        try {
            val result = tokenProvider.getTokens()
            val response = when (result) {
                is TokenSuccess -> {
                    val tokens = result.tokens
                    Napier.d("sending request")
                    client.request(url) {
                        // Logout sends no request body, only the tokens.
                        build(null, tokens)
                    }
                }
                is GetTokenResult.Fail.NotAuthenticated -> {
                    // No request is sent here. The result of postLogoutAndGetAuthError() is not
                    // used, and logout returns straight after.
                    postLogoutAndGetAuthError()
                    return
                }
                // logging out requires a logged-in user
                is GetTokenResult.Fail.NotLoggedIn -> return
            }
            val body = response.body<LogoutResponse>()
            Napier.d("response received")
            Api.Result.Success(data = body)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    override suspend fun addAppFeedback(request: AppFeedbackRequest): Api.Result<AppFeedbackResponse> {
        val url = apiConfig.appFeedbackUrl
        // This writes into the caller's request object, so the caller sees the app version set
        // after the call. It is set before the token lookup, so every branch sends it.
        request.appVersion = apiConfig.appVersion
        try {
            val result = tokenProvider.getTokens()
            val response = when (result) {
                is TokenSuccess -> {
                    val tokens = result.tokens
                    Napier.d("sending request")
                    client.request(url) {
                        build(request, tokens)
                    }
                }
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                // feedback can be sent without being logged in
                is GetTokenResult.Fail.NotLoggedIn -> {
                    Napier.d("sending request")
                    // With no logged-in user, the same request is built with null tokens instead
                    // of failing.
                    client.request(url) {
                        build(request, null)
                    }
                }
            }
            // Both request branches end here, so a response that can't be read as
            // AppFeedbackResponse is caught below and passed to evaluate.
            val body = response.body<AppFeedbackResponse>()
            Napier.d("response received")
            return Api.Result.Success(data = body)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            return evaluate(e)
        }
    }

}
