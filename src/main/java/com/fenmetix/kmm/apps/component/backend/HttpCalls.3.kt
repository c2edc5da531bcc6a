package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.domain.TicketDTO
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url

/**
 * Api implementation in which each call first fetches tokens and then sends one request. Any
 * failure, including token lookup and body parsing, comes back as an Api.Result and is not thrown.
 */
internal class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val client: HttpClient
) : Api {
    override suspend fun getTicket(request: GetTicketRequest): Api.Result<TicketDTO> {
        val url = apiConfig.getTicketUrl
        try {
            // Both failure branches return before any request is sent. NotAuthenticated goes
            // through postLogoutAndGetAuthError, while NotLoggedIn returns AUTH_ERROR directly.
            val tokens = when (val getTokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> getTokenResult.tokens
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                // this call requires a logged-in user
                is GetTokenResult.Fail.NotLoggedIn -> return AUTH_ERROR
            }
            Napier.d("sending request")
            val response = client.prepareRequest {
                url(url)
                build(request = request, tokens = tokens)
            }.execute()
            // The body is read inside the try, so a response that does not parse as TicketDTO is
            // passed to evaluate like any other error.
            val responseBody = response.body<TicketDTO>()
            Napier.d("response received")
            return Api.Result.Success(data = responseBody)
        } catch (exception: Throwable) {
            Napier.e("Error during request: ${exception.message} ${exception.cause}")
            return evaluate(exception)
        }
    }

    override suspend fun updateDevice(request: UpdateDeviceRequest): Api.Result<UpdateDeviceResponse> {
        val url = apiConfig.updateDeviceUrl
        try {
            // The token handling here is the same as in getTicket.
            val tokens = when (val getTokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> getTokenResult.tokens
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                // this call requires a logged-in user
                is GetTokenResult.Fail.NotLoggedIn -> return AUTH_ERROR
            }
            Napier.d("sending request")
            val response = client.prepareRequest {
                url(url)
                build(request = request, tokens = tokens)
            }.execute()
            val responseBody = response.body<UpdateDeviceResponse>()
            Napier.d("response received")
            return Api.Result.Success(data = responseBody)
        } catch (exception: Throwable) {
            Napier.e("Error during request: ${exception.message} ${exception.cause}")
            return evaluate(exception)
        }
    }
}
