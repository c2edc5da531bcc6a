package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement

/**
 * Implements Api over Ktor; each call returns token failures and thrown errors as an Api.Result
 * instead of letting them propagate.
 */
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient,
) : Api {

    override suspend fun prepareBuyProduct(request: PrepareBuyProductRequest): Api.Result<PrepareBuyProductResponse> {
        val endpoint = apiConfig.prepareBuyProductsUrl
        return try {
            // Token lookup sits inside the try, so an exception from the provider is also mapped
            // by evaluate.
            when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val result: HttpResponse = HttpStatement(
                        HttpRequestBuilder().apply {
                            url(endpoint)
                            build(request, tokens.tokens)
                        },
                        client,
                    ).execute()
                    // Decoding happens here, so a body that does not match the response type also
                    // ends in the catch branch.
                    val response: PrepareBuyProductResponse = result.body()
                    Napier.d("response received")
                    Api.Result.Success(response)
                }

                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()

                // Authentication is required for this call
                is GetTokenResult.Fail.NotLoggedIn -> AUTH_ERROR
            }

        } catch (t: Throwable) {
            // Only the message and cause are logged, not the stack trace.
            Napier.e("Error during request: " + t.message + " " + t.cause)
            evaluate(t)
        }
    }

    override suspend fun getKioskUserData(): Api.Result<GetKioskUserResponse> {
        val endpoint = apiConfig.getKioskUserDataUrl
        return try {
            when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val result: HttpResponse = HttpStatement(
                        HttpRequestBuilder().apply {
                            url(endpoint)
                            // This call sends no payload; only the tokens are handed to build.
                            build(null, tokens.tokens)
                        },
                        client,
                    ).execute()
                    val response: GetKioskUserResponse = result.body()
                    Napier.d("response received")
                    Api.Result.Success(response)
                }

                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                // Authentication is required for this call
                is GetTokenResult.Fail.NotLoggedIn -> AUTH_ERROR
            }

        } catch (t: Throwable) {
            Napier.e("Error during request: " + t.message + " " + t.cause)
            evaluate(t)
        }
    }
}
