package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.apps.component.authentication.model.Tokens
import com.fenmetix.kmm.apps.utils.Base64
import com.fenmetix.kmm.apps.utils.event.EventSink
import com.fenmetix.kmm.apps.utils.event.SystemEvent
import com.fenmetix.kmm.system.messages.backend.ShopAppServerError
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.withCharset
import io.ktor.http.content.OutgoingContent
import kotlin.text.Charsets
import kotlinx.serialization.Serializable

class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val events: EventSink<SystemEvent>,
    private val client: HttpClient,
) : Api {

    private suspend inline fun <T, reified R : Any> doRequest(
        url: String,
        request: T,
        mustBeAuthenticated: Boolean = true,
    ): Api.Result<R> {
        // Any failure, including decoding the response into R, becomes an Api.Result.Fail instead
        // of propagating to the caller.
        return try {
            when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    val tokens = tokenResult.tokens
                    sendRequest<R, T>(url, request, tokens)
                }

                is GetTokenResult.Fail.NotAuthenticated -> {
                    // This case logs out even when mustBeAuthenticated is false; only NotLoggedIn
                    // may fall back to an unauthenticated call.
                    postLogoutAndGetAuthError()
                }

                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (mustBeAuthenticated) {
                        AUTH_ERROR
                    } else {
                        // Without tokens, the request omits the Authorization and DeviceId
                        // headers.
                        sendRequest(
                            url = url,
                            request = request,
                            tokens = null,
                        )
                    }
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            return evaluate(throwable)
        }
    }

    private suspend inline fun <reified R : Any, T> sendRequest(
        url: String,
        request: T,
        tokens: Tokens?,
    ): Api.Result<R> {
        Napier.d("sending request")
        val response: R = client.request(url) {
            build(request, tokens)
        }.body()
        Napier.d("response received")
        return Api.Result.Success(response)
    }

    private fun HttpRequestBuilder.build(
        request: Any?,
        tokens: Tokens?,
    ) {
        // A null request means GET; any other value, including EmptyRequest, makes a POST with a
        // JSON body.
        when (request) {
            null -> {
                this.method = HttpMethod.Get
            }

            is OutgoingContent -> {
                this.method = HttpMethod.Post
                setBody(request)
                // Clearing bodyType makes ready-made content go out exactly as given instead of
                // being passed to serialization as an object.
                this.bodyType = null
            }

            else -> {
                this.method = HttpMethod.Post
                setBody(request)
            }
        }
        contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
        accept(ContentType.Application.Json.withCharset(Charsets.UTF_8))

        headers {
            append(
                name = "mobileApiKey",
                value = apiConfig.mobileApiKey,
            )
            append(
                name = "AppVersion",
                value = apiConfig.appVersion,
            )
            // For an access token "abc", the encoded pair is "abc:", so the header is "Basic
            // YWJjOg==".
            if (tokens != null) {
                // Basic auth with the access token as user name and an empty password
                append(
                    name = "Authorization",
                    value = "Basic ${Base64.encodeToBase64("${tokens.accessToken.value}:".encodeToByteArray())}",
                )
                append(
                    name = "DeviceId",
                    value = tokens.deviceKey,
                )
            }
        }
    }

    private fun postLogoutAndGetAuthError(): Api.Result.Fail {
        Napier.w("Not authenticated! Sending logout event.")
        events.post(SystemEvent.LOGOUT)
        return AUTH_ERROR
    }

    /**
     * The event tells the app to require an update. Callers see only ServiceNotAvailable.
     */
    private fun postAppUpdateRequired(): Api.Result.Fail {
        Napier.w("App update required! Sending event.")
        events.post(SystemEvent.APP_UPDATE_REQUIRED)
        return Api.Result.Fail.ServiceNotAvailable
    }

    private fun evaluate(throwable: Throwable): Api.Result.Fail {
        return when {
            // ClientRequestException carries the response, so its status and error headers decide
            // the outcome. Other errors map by type, and anything unrecognized becomes Unknown.
            throwable is ClientRequestException -> evaluateStatus(throwable)
            throwable is ConnectTimeoutException -> Api.Result.Fail.ServiceNotAvailable
            throwable.isNoInternetException() -> Api.Result.Fail.NoInternet
            else -> Api.Result.Fail.Unknown(throwable)
        }
    }

    private fun evaluateStatus(clientRequestException: ClientRequestException): Api.Result.Fail {
        val errorHeader = clientRequestException.response.headers["X-FENMETIX-ERROR"]
        val errorMessageHeader = clientRequestException.response.headers["X-FENMETIX-ERROR-MESSAGE"]
        Napier.e("API call fails: $errorHeader, $errorMessageHeader")
        return when {
            // Forbidden is checked first, so a 403 that also carries the update-required header
            // still logs out rather than asking for an update.
            clientRequestException.response.status == HttpStatusCode.Forbidden -> {
                postLogoutAndGetAuthError()
            }
            errorHeader == ShopAppServerError.APP_UPDATE_REQUIRED.id -> {
                postAppUpdateRequired()
            }
            else -> {
                Api.Result.Fail.Unknown(clientRequestException)
            }
        }
    }

    @Serializable
    private object EmptyRequest
}
