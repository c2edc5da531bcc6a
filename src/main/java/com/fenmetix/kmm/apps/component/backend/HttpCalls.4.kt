package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.apps.component.authentication.model.Tokens
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.url

// Suspending backend requests: each one fetches a token, sends the HTTP
// request and turns the outcome into an Api.Result.
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient
) : Api {

    override suspend fun getProducts(request: GetProductsRequest): Api.Result<GetProductsResponse> {
        // Read outside the try, so a failure here is not turned into a result.
        val endpoint = apiConfig.getProductsUrl
        return try {
            // This when is the return value, so it must cover every token result; a new result
            // kind has to be handled here and in buyProduct.
            when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    val tokens = tokenResult.tokens
                    Napier.d("sending request")
                    val response = client.request {
                        url(endpoint)
                        build(this, request, tokens)
                    }.body<GetProductsResponse>()
                    // Logged only after body() has parsed the response; a body that does not parse
                    // throws and skips this line.
                    Napier.d("response received")
                    Api.Result.Success(response)
                }
                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                // Products can be fetched without a login, so the request goes out without tokens.
                is GetTokenResult.Fail.NotLoggedIn -> {
                    Napier.d("sending request")
                    val response = client.request {
                        url(endpoint)
                        // The same request is built with null in place of tokens.
                        build(this, request, null)
                    }.body<GetProductsResponse>()
                    Napier.d("response received")
                    Api.Result.Success(response)
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            // Every throwable from the token lookup, the send or the body parsing ends here and is
            // turned into a result by evaluate.
            evaluate(throwable)
        }
    }

    override suspend fun buyProduct(request: BuyProductRequest): Api.Result<BuyProductResponse> {
        val endpoint = apiConfig.buyProductsUrl
        return try {
            // Tokens are fetched on every call, just before the request is built.
            when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    val tokens = tokenResult.tokens
                    Napier.d("sending request")
                    val response = client.request {
                        url(endpoint)
                        build(this, request, tokens)
                    }.body<BuyProductResponse>()
                    Napier.d("response received")
                    Api.Result.Success(response)
                }

                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                // Buying requires a logged-in user.
                is GetTokenResult.Fail.NotLoggedIn -> AUTH_ERROR
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            evaluate(throwable)
        }
    }
}
