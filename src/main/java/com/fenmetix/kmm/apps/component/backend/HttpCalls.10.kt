package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.kmm.system.messages.backend.AppConfigRequest
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url

/**
 * Implements Api by taking tokens from tokenProvider and sending each request through client to
 * URLs from apiConfig.
 */
internal class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient
) : Api {

    override suspend fun getAppConfig(): Api.Result<AppConfigResponse> {
        val requestUrl = apiConfig.getAppConfigUrl
        val request = AppConfigRequest()
        // Token lookup, sending and body decoding share this try, so any failure among them ends
        // in evaluate(t) instead of propagating.
        try {
            val tokens = when (val result = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                // not logged in: the request is sent without tokens
                is GetTokenResult.Fail.NotLoggedIn -> null
                is TokenSuccess -> result.tokens
            }

            Napier.d("sending request")
            val response = client.prepareRequest {
                url(requestUrl)
                build(request, tokens)
            }.execute()
            // Decoding happens inside the try, so a body that doesn't match AppConfigResponse also
            // reaches evaluate(t).
            val appConfig = response.body<AppConfigResponse>()
            Napier.d("response received")
            return Api.Result.Success(appConfig)
        } catch (t: Throwable) {
            Napier.e("Error during request: ${t.message} ${t.cause}")
            return evaluate(t)
        }
    }

    override suspend fun addFeratelCard(request: AddFeratelCardRequest): Api.Result<AddFeratelCardResponse> {
        val requestUrl = apiConfig.addFeratelCardUrl
        try {
            // Unlike getAppConfig, a missing login is not tolerated here: NotLoggedIn returns
            // AUTH_ERROR before any request is sent.
            val tokens = when (val result = tokenProvider.getTokens()) {
                    is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                    is GetTokenResult.Fail.NotLoggedIn -> return AUTH_ERROR
                    is TokenSuccess -> result.tokens
                }

            Napier.d("sending request")
            val response = client.prepareRequest {
                url(requestUrl)
                build(request, tokens)
            }.execute()
            val appConfig = response.body<AddFeratelCardResponse>()
            Napier.d("response received")
            return Api.Result.Success(appConfig)
        } catch (t: Throwable) {
            Napier.e("Error during request: ${t.message} ${t.cause}")
            return evaluate(t)
        }
    }
}
