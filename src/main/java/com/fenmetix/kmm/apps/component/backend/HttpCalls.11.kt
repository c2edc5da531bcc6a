package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpStatusCode

/**
 * Shared 401 result returned when a call needs authentication but no user is logged in.
 */
private val AUTH_ERROR = Api.Result.Fail.Error(HttpStatusCode.Unauthorized.value, "Unauthenticated")

class HttpCalls(
  private val apiConfig: ApiConfig,
  private val tokenProvider: TokenProvider,
  private val client: HttpClient
) : Api {

  // When authRequired is false and no user is logged in, the request is sent without tokens.
  private suspend inline fun <reified R : Any> send(
    url: String,
    requestObject: Any? = null,
    authRequired: Boolean = true
  ) : Api.Result<R> {
    return try {
      val resultResponse: HttpResponse = when (val tokenResult: GetTokenResult = tokenProvider.getTokens()) {
        is TokenSuccess -> {
          val tokens = tokenResult.tokens
          Napier.d("sending request")
          val httpRequestBuilder = HttpRequestBuilder()
          httpRequestBuilder.url(url)
          build(httpRequestBuilder, requestObject, tokens)
          val statement: HttpStatement = HttpStatement(httpRequestBuilder, client)
          statement.execute()
        }

        is GetTokenResult.Fail.NotAuthenticated -> {
          // This return leaves send directly, so no request is sent and the response body is never
          // read.
          return postLogoutAndGetAuthError()
        }

        is GetTokenResult.Fail.NotLoggedIn -> {
          if (authRequired) {
            // Fails before any request is built, so nothing goes over the network.
            return AUTH_ERROR
          }
          Napier.d("sending request")
          val httpRequestBuilder = HttpRequestBuilder()
          httpRequestBuilder.url(url)
          // Passing null tokens makes build send the request without credentials.
          build(httpRequestBuilder, requestObject, null)
          val statement: HttpStatement = HttpStatement(httpRequestBuilder, client)
          statement.execute()
        }
      }
      // The reified R gives body the target type at runtime; a response that cannot be read as R
      // throws into the catch below.
      val body = resultResponse.body<R>()
      Napier.d("response received")
      Api.Result.Success(body)
    } catch(ex: Throwable) {
      Napier.e("Error during request: ${ex.message} ${ex.cause}")
      // Every exception from token lookup, sending or reading the body ends up here as a result
      // instead of propagating.
      evaluate(ex)
    }
  }

  // Uses the default authRequired, so without a logged-in user this returns AUTH_ERROR.
  override suspend fun getMobileTerminals(): Api.Result<GetMobileTerminalsResponse> =
    send(apiConfig.getMobileTerminalUrl)

  override suspend fun selectMobileTerminal(request: SelectMobileTerminalRequest): Api.Result<SelectMobileTerminalResponse> =
    send(apiConfig.selectMobileTerminalUrl, request)
}
