package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsRequest
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsResponse
import com.fenmetix.kmm.system.messages.backend.GetTelvovexConfigResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url

class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient
) : Api {
    override suspend fun getTelvovexConfig(): Api.Result<GetTelvovexConfigResponse> {
        // Type arguments are explicit because a null postRequest leaves REQUEST with nothing to
        // infer from.
        return performSecoWeRequest<GetTelvovexConfigResponse, Unit>(
            urlString = apiConfig.getTelvovexConfig,
            postRequest = null
        )
    }

    override suspend fun checkCloudEntitelments(request: CheckCloudEntitlementsRequest): Api.Result<CheckCloudEntitlementsResponse> {
        return performSecoWeRequest(
            urlString = apiConfig.checkCloudEntitelmentsUrl,
            postRequest = request
        )
    }

    /**
     * Inline with reified types so that body() can decode into RETURN at each call site.
     * requiresAuthentication defaults to true, and neither caller here overrides it.
     */
    private suspend inline fun <reified RETURN: Any, reified REQUEST : Any>  performSecoWeRequest(
        urlString: String,
        postRequest: REQUEST?,
        requiresAuthentication: Boolean = true
    ) : Api.Result<RETURN> {
        // Failures in token retrieval, sending or decoding all end up in the catch and are mapped
        // by evaluate.
        return try {
            val response = when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    client.prepareRequest {
                        url(urlString)
                        build(postRequest, tokens = tokenResult.tokens)
                    }.execute()
                }
                is GetTokenResult.Fail.NotAuthenticated -> {
                    // Rejected tokens log the user out, and the request is never sent.
                    return postLogoutAndGetAuthError()
                }
                is GetTokenResult.Fail.NotLoggedIn -> {
                    // Without a login the request is only sent when it does not require authentication
                    if (requiresAuthentication) return AUTH_ERROR
                    Napier.d("sending request")
                    client.prepareRequest {
                        url(urlString)
                        build(postRequest, tokens = null)
                    }.execute()
                }

            }
            // A payload that does not decode as RETURN throws here and becomes an error result.
            val responseBody: RETURN = response.body()
            Napier.d("response received")
            Api.Result.Success(responseBody)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }
}
