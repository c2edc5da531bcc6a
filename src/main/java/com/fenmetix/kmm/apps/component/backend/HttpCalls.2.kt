package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.apps.utils.event.EventSink
import com.fenmetix.kmm.apps.utils.event.SystemEvent
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.serialization.kotlinx.json.json

// The HTTP implementation of Api. Each request fetches a token, sends the
// request with it and maps the response or error to a result.
internal class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val events: EventSink<SystemEvent>
) : Api {
    /**
     * ContentNegotiation with JSON lets body<T>() decode the response into the typed messages.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json()
        }
    }

    override suspend fun getShops(request: GetShopsRequest): Api.Result<GetShopsResponse> {
        val url = apiConfig.getShopsUrl
        return try {
            // A NotAuthenticated result returns from the function itself, so no request is sent.
            // NotLoggedIn passes null on as the tokens.
            when (val result = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated ->
                    return postLogoutAndGetAuthError()

                // Shops can be fetched without being logged in
                is GetTokenResult.Fail.NotLoggedIn ->
                    null
                is TokenSuccess ->
                    result.tokens
            }.let {
                Napier.d("sending request")
                val response = client
                    .prepareRequest {
                        url(url)
                        // The tokens may be null here, when no user is logged in.
                        build(this, request, it)
                    }
                    .execute()
                // Decoding the body can throw. That exception is caught below like a send error.
                Api.Result.Success(response.body<GetShopsResponse>())
                    .also { Napier.d("response received") }
            }
        } catch (e: Throwable) {
            // Any exception from fetching tokens, sending the request or decoding the response is
            // mapped to a result by evaluate.
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    override suspend fun updateUserData(request: UpdateUserDataRequest): Api.Result<UpdateUserDataResponse> {
        val url = apiConfig.updateUserDataUrl
        return try {
            // Both token failures return before any request is sent. Only NotAuthenticated also
            // posts a logout.
            when (val result = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated ->
                    return postLogoutAndGetAuthError()

                // Updating user data requires a logged-in user
                is GetTokenResult.Fail.NotLoggedIn ->
                    return AUTH_ERROR
                is TokenSuccess ->
                    result.tokens
            }.let {
                Napier.d("sending request")
                val response = client
                    .prepareRequest {
                        url(url)
                        build(this, request, it)
                    }
                    .execute()
                Api.Result.Success(response.body<UpdateUserDataResponse>())
                    .also { Napier.d("response received") }
            }
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

}
