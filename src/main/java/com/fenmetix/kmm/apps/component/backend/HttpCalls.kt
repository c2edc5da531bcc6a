/*
 * Implements Api over one shared Ktor client with JSON content negotiation. Each method first asks
 * TokenProvider for tokens. On success it sends the call with auth headers. NotAuthenticated posts
 * a LOGOUT event and yields AUTH_ERROR without sending, and NotLoggedIn either sends without auth
 * or returns AUTH_ERROR, depending on the endpoint. build picks GET or POST from whether a body
 * exists and adds the API key, app version and token headers. Thrown errors go through evaluate
 * and evaluateStatus, which map them to Fail kinds, may post LOGOUT or APP_UPDATE_REQUIRED, and
 * rethrow cancellation.
 */
package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.apps.component.authentication.GetTokenResult
import com.fenmetix.kmm.apps.component.authentication.TokenProvider
import com.fenmetix.kmm.apps.component.authentication.TokenSuccess
import com.fenmetix.kmm.apps.component.authentication.model.Tokens
import com.fenmetix.kmm.apps.utils.Base64
import com.fenmetix.kmm.apps.utils.event.EventSink
import com.fenmetix.kmm.apps.utils.event.SystemEvent
import com.fenmetix.kmm.system.domain.TicketDTO
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.kmm.system.messages.backend.AppConfigRequest
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse
import com.fenmetix.kmm.system.messages.backend.AppFeedbackRequest
import com.fenmetix.kmm.system.messages.backend.AppFeedbackResponse
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsRequest
import com.fenmetix.kmm.system.messages.backend.CheckCloudEntitlementsResponse
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse
import com.fenmetix.kmm.system.messages.backend.GetTelvovexConfigResponse
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest
import com.fenmetix.kmm.system.messages.backend.LogoutResponse
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import com.fenmetix.kmm.system.messages.backend.ShopAppServerError
import com.fenmetix.kmm.system.messages.backend.UnsubscribeRequest
import com.fenmetix.kmm.system.messages.backend.UnsubscribeResponse
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.http.withCharset
import io.ktor.serialization.kotlinx.json.json
import io.ktor.utils.io.InternalAPI
import kotlinx.serialization.Serializable
import kotlin.coroutines.cancellation.CancellationException
import kotlin.text.Charsets

/**
 * One shared failure value for calls that need a login. It is Unknown with a fixed exception.
 * Because Exception keeps identity equality, another Unknown equals it only if it wraps this same
 * exception object.
 */
private val AUTH_ERROR = Api.Result.Fail.Unknown(
    Exception("Authentication Error")
)

// The HTTP implementation of Api. Each request fetches a token, sends the
// request with it and maps the response or error to a result.
class HttpCalls(
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
    private val events: EventSink<SystemEvent>
) : Api {
    // One client per HttpCalls, shared by every method here. It is built without an explicit
    // engine, so Ktor uses whichever engine is available on the platform.
    private val client = HttpClient {
        // Non-2xx answers throw, so evaluate/evaluateStatus see their status and error headers.
        expectSuccess = true
        // json() uses Ktor's default Json settings, which do not ignore unknown keys. An
        // unexpected field in a reply therefore fails decoding and ends up as Fail.Unknown through
        // evaluate.
        install(ContentNegotiation) {
            json()
        }
    }

    // Shops work with or without a login. The when yields a Tokens? that .let passes to build, and
    // null makes build leave out the Authorization and DeviceId headers.
    override suspend fun getShops(request: GetShopsRequest): Api.Result<GetShopsResponse> {
        val url = apiConfig.getShopsUrl
        return try {
            // The NotAuthenticated arm returns from getShops itself, so the .let block and the
            // request are both skipped.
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
                // execute() performs the call. Because expectSuccess is on, a non-2xx reply throws
                // here and reaches the catch before any body is read.
                val response = client
                    .prepareRequest {
                        url(url)
                        build(request, it)
                    }
                    .execute()
                // Decoding into GetShopsResponse can also throw, for example on a missing required
                // field, and that error then becomes Fail.Unknown.
                Api.Result.Success(response.body<GetShopsResponse>())
                    .also { Napier.d("response received") }
            }
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            // evaluate rethrows CancellationException, so a cancelled caller still sees
            // cancellation rather than a Fail.
            evaluate(e)
        }
    }

    // Same flow as getShops, except that NotLoggedIn returns AUTH_ERROR at once. No request is
    // made and, unlike NotAuthenticated, no LOGOUT event is posted.
    override suspend fun updateUserData(request: UpdateUserDataRequest): Api.Result<UpdateUserDataResponse> {
        val url = apiConfig.updateUserDataUrl
        return try {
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
                        build(request, it)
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

    // Login-only ticket fetch. The when either yields non-null Tokens or leaves the method through
    // a return, so tokens is never null when the request is built.
    override suspend fun getTicket(request: GetTicketRequest): Api.Result<TicketDTO> {
        val url = apiConfig.getTicketUrl
        try {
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
            // The reply is decoded straight into TicketDTO, which is also the Success payload.
            val responseBody = response.body<TicketDTO>()
            Napier.d("response received")
            return Api.Result.Success(response = responseBody)
        } catch (exception: Throwable) {
            Napier.e("Error during request: ${exception.message} ${exception.cause}")
            return evaluate(exception)
        }
    }

    // Works like getTicket. A missing login or a rejected token ends the call before anything is
    // sent, and only TokenSuccess reaches the POST built from the request.
    override suspend fun updateDevice(request: UpdateDeviceRequest): Api.Result<UpdateDeviceResponse> {
        val url = apiConfig.updateDeviceUrl
        try {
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
            return Api.Result.Success(response = responseBody)
        } catch (exception: Throwable) {
            Napier.e("Error during request: ${exception.message} ${exception.cause}")
            return evaluate(exception)
        }
    }

    // Suspending backend requests: each one fetches a token, sends the HTTP
    // request and turns the outcome into an Api.Result.
    override suspend fun getProducts(request: GetProductsRequest): Api.Result<GetProductsResponse> {
        val endpoint = apiConfig.getProductsUrl
        return try {
            // The two sending arms build the same request and differ only in passing tokens or
            // null, so a change to one must be mirrored in the other. The when is the value of
            // try, so each arm's result is what the method returns.
            when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    val tokens = tokenResult.tokens
                    Napier.d("sending request")
                    // client.request sends the call and returns the response, and body then
                    // decodes it, so HTTP errors and decoding errors both end in the catch.
                    val response = client.request {
                        url(endpoint)
                        build(request, tokens)
                    }.body<GetProductsResponse>()
                    Napier.d("response received")
                    Api.Result.Success(response)
                }
                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                // Products can be fetched without a login, so the request goes out without tokens.
                is GetTokenResult.Fail.NotLoggedIn -> {
                    Napier.d("sending request")
                    val response = client.request {
                        url(endpoint)
                        // With null tokens, only the API key and app version headers are added.
                        build(request, null)
                    }.body<GetProductsResponse>()
                    Napier.d("response received")
                    Api.Result.Success(response)
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            evaluate(throwable)
        }
    }

    // Only TokenSuccess leads to a network call. Both failure arms produce a ready Fail value as
    // the result of the when.
    override suspend fun buyProduct(request: BuyProductRequest): Api.Result<BuyProductResponse> {
        val endpoint = apiConfig.buyProductsUrl
        return try {
            when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    val tokens = tokenResult.tokens
                    Napier.d("sending request")
                    val response = client.request {
                        url(endpoint)
                        build(request, tokens)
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

    // Same outcome as buyProduct, but the statement is assembled by hand from an
    // HttpRequestBuilder and the shared client instead of through client.request.
    override suspend fun prepareBuyProduct(request: PrepareBuyProductRequest): Api.Result<PrepareBuyProductResponse> {
        val endpoint = apiConfig.prepareBuyProductsUrl
        return try {
            // Here tokens holds the whole GetTokenResult, so the Tokens object is read as
            // tokens.tokens inside the success arm.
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
                    val response: PrepareBuyProductResponse = result.body()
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

    // Takes no argument. build receives null as the request, which makes this a GET with no body,
    // while the auth headers are still added.
    override suspend fun getKioskUserData(): Api.Result<GetKioskUserResponse> {
        val endpoint = apiConfig.getKioskUserDataUrl
        return try {
            when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val result: HttpResponse = HttpStatement(
                        HttpRequestBuilder().apply {
                            url(endpoint)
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

    // Suspending backend calls that cancel an entitlement and unsubscribe. Each fetches tokens,
    // sends its request, and reads the reply or turns a failure into an error result.
    override suspend fun cancelEntitlement(request: CancelEntitlementRequest): Api.Result<CancelEntitlementResponse> {
        // With requiresAuth fixed at true below, a NotLoggedIn result returns AUTH_ERROR and the
        // request is not sent.
        val url = apiConfig.cancelEntitlementUrl
        // These calls need a logged-in user; without one they fail with AUTH_ERROR
        val requiresAuth = true
        return try {
            when (val tokensReceived = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated -> {
                    postLogoutAndGetAuthError()
                }
                is TokenSuccess -> {
                    val tokens = tokensReceived.tokens
                    Napier.d("sending request")
                    val prepareRequest = HttpRequestBuilder().apply {
                        url(url)
                        build(request, tokens)
                    }
                    // HttpStatement.execute sends the built request through the shared client. A
                    // non-2xx status throws before body() runs.
                    val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                    val body: CancelEntitlementResponse = response.body()
                    Napier.d("response received")
                    Api.Result.Success(body)
                }
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (!requiresAuth) {
                        Napier.d("sending request")
                        val prepareRequest = HttpRequestBuilder().apply {
                            url(url)
                            build(request, null)
                        }
                        val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                        val body: CancelEntitlementResponse = response.body()
                        Napier.d("response received")
                        Api.Result.Success(body)
                    } else {
                        AUTH_ERROR
                    }
                }
            }
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    // Mirrors cancelEntitlement step for step with the unsubscribe URL and UnsubscribeResponse.
    // NotLoggedIn ends in AUTH_ERROR because requiresAuth is true.
    override suspend fun unsubscribe(request: UnsubscribeRequest): Api.Result<UnsubscribeResponse> {
        val url = apiConfig.unsubscribeUrl
        // These calls need a logged-in user; without one they fail with AUTH_ERROR
        val requiresAuth = true
        return try {
            when (val tokensReceived = tokenProvider.getTokens()) {
                is GetTokenResult.Fail.NotAuthenticated -> {
                    postLogoutAndGetAuthError()
                }
                is TokenSuccess -> {
                    val tokens = tokensReceived.tokens
                    Napier.d("sending request")
                    val prepareRequest = HttpRequestBuilder().apply {
                        url(url)
                        build(request, tokens)
                    }
                    val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                    val body: UnsubscribeResponse = response.body()
                    Napier.d("response received")
                    Api.Result.Success(body)
                }
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (!requiresAuth) {
                        Napier.d("sending request")
                        val prepareRequest = HttpRequestBuilder().apply {
                            url(url)
                            build(request, null)
                        }
                        val response: HttpResponse = HttpStatement(prepareRequest, client).execute()
                        val body: UnsubscribeResponse = response.body()
                        Napier.d("response received")
                        Api.Result.Success(body)
                    } else {
                        AUTH_ERROR
                    }
                }
            }
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }


    // Each call fetches a token, sends the request with it,
    // and turns the reply or any failure into an Api.Result.
    override suspend fun getHistory(request: GetHistoryRequest): Api.Result<GetHistoryResponse> {
        val requiresAuth = true
        val url = apiConfig.getHistoryUrl
        return try {
            // The when yields only an HttpResponse. Both failure paths leave through a return
            // inside try, so the decoding below runs only after a request was actually sent.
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

            // httpResponse.call.body reads the same body as httpResponse.body would. The success
            // log is written only after decoding succeeds.
            Api.Result.Success(
                httpResponse.call.body<GetHistoryResponse>().also {
                    Napier.d("response received")
                },
            )
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    // Built exactly like getHistory and differs only in URL and response type, so the two methods
    // need to change together.
    override suspend fun updateAreaCount(request: UpdateAreaCountRequest): Api.Result<UpdateAreaCountResponse> {
        val requiresAuth = true
        val url = apiConfig.updateAreaCountUrl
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

    // Suspending backend calls that forward a ticket and fetch forwarded tickets.
    // Each call gets tokens, sends the request, and maps the response or failure
    // to an Api.Result.
    override suspend fun forwardTicket(request: ForwardTicketRequest): Api.Result<ForwardTicketResponse> {
        // Needs a login. A POST carrying the ForwardTicketRequest goes out only on TokenSuccess.
        val url = apiConfig.forwardTicketUrl
        // This endpoint needs a logged-in user.
        val requiresAuth = true
        return try {
            // response is the raw HttpResponse from whichever arm ran. It is decoded once, after
            // the when.
            val response = when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, tokens.tokens)
                        }
                        .execute()
                    httpResponse
                }
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (requiresAuth) return AUTH_ERROR
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, null)
                        }
                        .execute()
                    httpResponse
                }
            }
            val forwardTicketResponse: ForwardTicketResponse = response.body()
            Napier.d("response received")
            Api.Result.Success(forwardTicketResponse)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    override suspend fun getForwardedTickets(): Api.Result<GetForwardedTicketResponse> {
        val url = apiConfig.getForwardedTicketUrl
        // A fresh GetForwardedTicketRequest is passed as the body, so build makes this fetch a
        // POST rather than a GET.
        val request = GetForwardedTicketRequest()
        // This endpoint needs a logged-in user.
        val requiresAuth = true
        return try {
            val response = when (val tokens = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, tokens.tokens)
                        }
                        .execute()
                    httpResponse
                }
                is GetTokenResult.Fail.NotAuthenticated -> return postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (requiresAuth) return AUTH_ERROR
                    Napier.d("sending request")
                    val httpResponse: HttpResponse = client
                        .prepareRequest {
                            url(url)
                            build(request, null)
                        }
                        .execute()
                    httpResponse
                }
            }
            val getForwardedTicketResponse: GetForwardedTicketResponse = response.body()
            Napier.d("response received")
            Api.Result.Success(getForwardedTicketResponse)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    override suspend fun confirmFoward(request: ConfirmForwardedTicketRequest): Api.Result<ConfirmForwardedTicketResponse> {
        val url = apiConfig.confirmForwardedTicketUrl
        // Without a login this call is rejected instead of being sent unauthenticated.
        val requiresAuth = true
        try {
            // The return sits on the when inside try, so an exception from sending or decoding
            // still reaches the catch and evaluate.
            return when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    // Sending and decoding are chained, and let then logs and wraps the decoded
                    // reply in Success.
                    client.request {
                        url(url)
                        build(request, tokenResult.tokens)
                    }.body<ConfirmForwardedTicketResponse>()
                        .let {
                            Napier.d("response received")
                            Api.Result.Success(it)
                        }
                }
                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (requiresAuth) {
                        AUTH_ERROR
                    } else {
                        Napier.d("sending request")
                        client.request {
                            url(url)
                            build(request, null)
                        }.body<ConfirmForwardedTicketResponse>()
                            .let {
                                Napier.d("response received")
                                Api.Result.Success(it)
                            }
                    }
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            return evaluate(throwable)
        }
    }

    // Same shape as confirmFoward, with the cancel-forwarding URL and response type. NotLoggedIn
    // yields AUTH_ERROR because requiresAuth is true.
    override suspend fun cancelForward(request: CancelForwardingRequest): Api.Result<CancelForwardingResponse> {
        val url = apiConfig.cancelForwardingUrl
        // Without a login this call is rejected instead of being sent unauthenticated.
        val requiresAuth = true
        try {
            return when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    Napier.d("sending request")
                    client.request {
                        url(url)
                        build(request, tokenResult.tokens)
                    }.body<CancelForwardingResponse>()
                        .let {
                            Napier.d("response received")
                            Api.Result.Success(it)
                        }
                }
                is GetTokenResult.Fail.NotAuthenticated -> postLogoutAndGetAuthError()
                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (requiresAuth) {
                        AUTH_ERROR
                    } else {
                        Napier.d("sending request")
                        client.request {
                            url(url)
                            build(request, null)
                        }.body<CancelForwardingResponse>()
                            .let {
                                Napier.d("response received")
                                Api.Result.Success(it)
                            }
                    }
                }
            }
        } catch (throwable: Throwable) {
            Napier.e("Error during request: ${throwable.message} ${throwable.cause}")
            return evaluate(throwable)
        }
    }


    // Config is fetched with or without a login. Only NotAuthenticated stops the call, after
    // posting LOGOUT.
    override suspend fun getAppConfig(): Api.Result<AppConfigResponse> {
        val requestUrl = apiConfig.getAppConfigUrl
        // An empty AppConfigRequest is still a non-null body, so this call goes out as a POST.
        val request = AppConfigRequest()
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
            val appConfig = response.body<AppConfigResponse>()
            Napier.d("response received")
            return Api.Result.Success(appConfig)
        } catch (t: Throwable) {
            Napier.e("Error during request: ${t.message} ${t.cause}")
            return evaluate(t)
        }
    }

    // Login-only. Both token failures return before any request is made, and only NotAuthenticated
    // posts LOGOUT.
    override suspend fun addFeratelCard(request: AddFeratelCardRequest): Api.Result<AddFeratelCardResponse> {
        val requestUrl = apiConfig.addFeratelCardUrl
        try {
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

  // When authRequired is false and no user is logged in, the request is sent without tokens.
  private suspend inline fun <reified R : Any> send(
    url: String,
    requestObject: Any? = null,
    authRequired: Boolean = true
  ) : Api.Result<R> {
    // Generic form of the per-endpoint methods. It is inline with a reified R so that body<R>()
    // knows the type to decode. For example, getMobileTerminals calls send(url) with no request
    // object, so this sends a GET with auth headers, and with no login it returns AUTH_ERROR
    // because authRequired defaults to true.
    return try {
      val resultResponse: HttpResponse = when (val tokenResult: GetTokenResult = tokenProvider.getTokens()) {
        is TokenSuccess -> {
          val tokens = tokenResult.tokens
          Napier.d("sending request")
          // Each branch builds its own HttpRequestBuilder and HttpStatement, and only the tokens
          // argument differs between them.
          val httpRequestBuilder = HttpRequestBuilder()
          httpRequestBuilder.url(url)
          httpRequestBuilder.build(requestObject, tokens)
          val statement: HttpStatement = HttpStatement(httpRequestBuilder, client)
          statement.execute()
        }

        is GetTokenResult.Fail.NotAuthenticated -> {
          return postLogoutAndGetAuthError()
        }

        is GetTokenResult.Fail.NotLoggedIn -> {
          if (authRequired) {
            return AUTH_ERROR
          }
          Napier.d("sending request")
          val httpRequestBuilder = HttpRequestBuilder()
          httpRequestBuilder.url(url)
          httpRequestBuilder.build(requestObject, null)
          val statement: HttpStatement = HttpStatement(httpRequestBuilder, client)
          statement.execute()
        }
      }
      // R is fixed at the call site, for example GetMobileTerminalsResponse, so decoding targets
      // that type.
      val body = resultResponse.body<R>()
      Napier.d("response received")
      Api.Result.Success(body)
    } catch(ex: Throwable) {
      Napier.e("Error during request: ${ex.message} ${ex.cause}")
      evaluate(ex)
    }
  }

  // No request object is given, so send issues a GET, and the default requires a login.
  override suspend fun getMobileTerminals(): Api.Result<GetMobileTerminalsResponse> =
    send(apiConfig.getMobileTerminalUrl)

  // The request object makes this a POST. authRequired keeps its default, so a login is required.
  override suspend fun selectMobileTerminal(request: SelectMobileTerminalRequest): Api.Result<SelectMobileTerminalResponse> =
    send(apiConfig.selectMobileTerminalUrl, request)

    // With tokens, this sends a GET to the logout URL. Without a login it returns at once, and a
    // rejected token posts LOGOUT and returns.
    override suspend fun logout() {
        val url = apiConfig.logoutUrl
        try {
            val result = tokenProvider.getTokens()
            val response = when (result) {
                is TokenSuccess -> {
                    val tokens = result.tokens
                    Napier.d("sending request")
                    // client.request(url) combined with build(null, tokens) sets the GET method
                    // and the auth headers.
                    client.request(url) {
                        build(null, tokens)
                    }
                }
                is GetTokenResult.Fail.NotAuthenticated -> {
                    postLogoutAndGetAuthError()
                    return
                }
                // logging out requires a logged-in user
                is GetTokenResult.Fail.NotLoggedIn -> return
            }
            // The reply is still decoded as LogoutResponse, so a malformed body lands in the catch
            // like any other error.
            val body = response.body<LogoutResponse>()
            Napier.d("response received")
            Api.Result.Success(response = body)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            // evaluate can itself post LOGOUT for a 403, or APP_UPDATE_REQUIRED for the matching
            // error header, and it rethrows cancellation.
            evaluate(e)
        }
    }

    // Feedback goes out with or without a login. Only NotAuthenticated prevents sending.
    override suspend fun addAppFeedback(request: AppFeedbackRequest): Api.Result<AppFeedbackResponse> {
        val url = apiConfig.appFeedbackUrl
        // Overwrites appVersion on the caller's own request object before sending, so the body
        // carries the same version as the AppVersion header.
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
                    client.request(url) {
                        build(request, null)
                    }
                }
            }
            val body = response.body<AppFeedbackResponse>()
            Napier.d("response received")
            return Api.Result.Success(response = body)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            return evaluate(e)
        }
    }

    override suspend fun getTelvovexConfig(): Api.Result<GetTelvovexConfigResponse> {
        // The type arguments are spelled out because a null postRequest gives nothing to infer
        // REQUEST from. The null body also makes build send a GET.
        return performSecoWeRequest<GetTelvovexConfigResponse, Unit>(
            urlString = apiConfig.getTelvovexConfig,
            postRequest = null
        )
    }

    override suspend fun checkCloudEntitelments(request: CheckCloudEntitlementsRequest): Api.Result<CheckCloudEntitlementsResponse> {
        // REQUEST is inferred as CheckCloudEntitlementsRequest, and the non-null body makes this a
        // POST. A login is required by default.
        return performSecoWeRequest(
            urlString = apiConfig.checkCloudEntitelmentsUrl,
            postRequest = request
        )
    }

    // Same algorithm as send, but with the body typed as REQUEST and the reply decoded into the
    // reified RETURN. requiresAuthentication defaults to true, so both callers here need a
    // logged-in user.
    private suspend inline fun <reified RETURN: Any, reified REQUEST : Any>  performSecoWeRequest(
        urlString: String,
        postRequest: REQUEST?,
        requiresAuthentication: Boolean = true
    ) : Api.Result<RETURN> {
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
            val responseBody: RETURN = response.body()
            Napier.d("response received")
            Api.Result.Success(responseBody)
        } catch (e: Throwable) {
            Napier.e("Error during request: ${e.message} ${e.cause}")
            evaluate(e)
        }
    }

    private suspend inline fun <T, reified R : Any> doRequest(
        url: String,
        request: T,
        mustBeAuthenticated: Boolean = true,
    ): Api.Result<R> {
        return try {
            when (val tokenResult = tokenProvider.getTokens()) {
                is TokenSuccess -> {
                    val tokens = tokenResult.tokens
                    sendRequest<R, T>(url, request, tokens)
                }

                is GetTokenResult.Fail.NotAuthenticated -> {
                    postLogoutAndGetAuthError()
                }

                is GetTokenResult.Fail.NotLoggedIn -> {
                    if (mustBeAuthenticated) {
                        AUTH_ERROR
                    } else {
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

    // Applies the method, the JSON headers and the auth headers to every request this class sends.
    // The opt-in covers assigning bodyType, which Ktor marks as internal API.
    @OptIn(InternalAPI::class)
    private fun HttpRequestBuilder.build(
        request: Any?,
        tokens: Tokens?,
    ) {
        // The method follows from the body. null gives GET, as for getKioskUserData, and any
        // object gives POST, as for the empty AppConfigRequest in getAppConfig.
        when (request) {
            null -> {
                this.method = HttpMethod.Get
            }

            is OutgoingContent -> {
                // Ready-made OutgoingContent is set as the body as it is, and the body type
                // recorded by setBody is then cleared.
                this.method = HttpMethod.Post
                setBody(request)
                this.bodyType = null
            }

            else -> {
                this.method = HttpMethod.Post
                // Any other object becomes the body, for the JSON content negotiation installed on
                // the client to encode.
                setBody(request)
            }
        }
        // Content type and Accept are JSON in UTF-8 on every request, including a GET that has no
        // body.
        contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
        accept(ContentType.Application.Json.withCharset(Charsets.UTF_8))

        headers {
            // The API key and the app version are added whether or not tokens exist.
            append(
                name = "mobileApiKey",
                value = apiConfig.mobileApiKey,
            )
            append(
                name = "AppVersion",
                value = apiConfig.appVersion,
            )
            // For an access token value of abc, the header becomes Basic YWJjOg==, which is the
            // Base64 of abc followed by a colon.
            if (tokens != null) {
                // Basic auth with the access token as user name and an empty password
                append(
                    name = "Authorization",
                    value = "Basic ${Base64.encodeToBase64("${tokens.accessToken.value}:".encodeToByteArray())}",
                )
                // The device key from the same Tokens object travels alongside the token as
                // DeviceId.
                append(
                    name = "DeviceId",
                    value = tokens.deviceKey,
                )
            }
        }
    }

    // Posts LOGOUT on every call, so several requests that fail at once each post one. It returns
    // the shared AUTH_ERROR, which callers cannot tell apart from the plain NotLoggedIn result.
    private fun postLogoutAndGetAuthError(): Api.Result.Fail {
        Napier.w("Not authenticated! Sending logout event.")
        events.post(SystemEvent.LOGOUT)
        return AUTH_ERROR
    }

    // The event is the only thing that marks the app-update case. The returned ServiceNotAvailable
    // is the same value a connect timeout produces.
    private fun postAppUpdateRequired(): Api.Result.Fail {
        Napier.w("App update required! Sending event.")
        events.post(SystemEvent.APP_UPDATE_REQUIRED)
        return Api.Result.Fail.ServiceNotAvailable
    }

    // Order matters here. Cancellation is rethrown before anything else, and the connect-timeout
    // check runs before the no-internet check, so a connect timeout is reported as
    // ServiceNotAvailable whatever its supertypes. For example, UnknownHostException gives
    // NoInternet, and a decoding error gives Unknown wrapping it.
    private fun evaluate(throwable: Throwable): Api.Result.Fail {
        return when {
            // ResponseException carries the response, so its status and error headers decide
            // the outcome. Other errors map by type, and anything unrecognized becomes Unknown.
            throwable is CancellationException -> throw throwable
            throwable is ResponseException -> evaluateStatus(throwable)
            throwable is ConnectTimeoutException -> Api.Result.Fail.ServiceNotAvailable
            throwable.isNoInternetException() -> Api.Result.Fail.NoInternet
            else -> Api.Result.Fail.Unknown(throwable)
        }
    }

    // Reads the two error headers, which are null when absent, and logs them before deciding.
    private fun evaluateStatus(clientRequestException: ResponseException): Api.Result.Fail {
        val errorHeader = clientRequestException.response.headers["X-FENMETIX-ERROR"]
        val errorMessageHeader = clientRequestException.response.headers["X-FENMETIX-ERROR-MESSAGE"]
        Napier.e("API call fails: $errorHeader, $errorMessageHeader")
        return when {
            // A 403 is checked first, so it ends in LOGOUT and AUTH_ERROR even if the error header
            // also asks for an app update.
            clientRequestException.response.status == HttpStatusCode.Forbidden -> {
                postLogoutAndGetAuthError()
            }
            // For any other status, an error header equal to the APP_UPDATE_REQUIRED id posts the
            // update event.
            errorHeader == ShopAppServerError.APP_UPDATE_REQUIRED.id -> {
                postAppUpdateRequired()
            }
            else -> {
                // Everything else, for example a 401, 404 or 500 without that header, becomes
                // Unknown wrapping the exception, and no event is posted.
                Api.Result.Fail.Unknown(clientRequestException)
            }
        }
    }

    @Serializable
    private object EmptyRequest
}
