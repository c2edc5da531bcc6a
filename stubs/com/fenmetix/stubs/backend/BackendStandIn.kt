// Stands in for the Fenmetix backend REST server (the `/internal/v2` API of the application server and of the
// core server): a small HTTP server on the loopback address with in-memory data. It answers the three clients of
// the app: kmm.apps.component.backend.HttpCalls (ktor, kotlinx JSON), shop.http.ShopRestCalls (Volley, Gson)
// and core.sdk.android.common.impl.FenmetixBackendImpl (Volley, Gson).
package com.fenmetix.stubs.backend

import com.fenmetix.app.shop.sdk.model.EntitlementProperties
import com.fenmetix.core.internal.config.ServerError
import com.fenmetix.core.internal.crypto.KeyPairManager
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.core.internal.messages.json.CheckEntitlementRequest
import com.fenmetix.core.internal.messages.json.CheckEntitlementResponse
import com.fenmetix.core.internal.messages.json.GetDeviceDataResponse
import com.fenmetix.core.internal.messages.json.GetEntitlementRequest
import com.fenmetix.core.internal.messages.json.GetEntitlementResponse
import com.fenmetix.core.internal.messages.json.GetTransactionRequest
import com.fenmetix.core.internal.messages.json.GetTransactionsResponse
import com.fenmetix.core.internal.messages.json.GetUserDataResponse
import com.fenmetix.core.internal.messages.json.LoginRequest
import com.fenmetix.core.internal.messages.json.LoginResponse
import com.fenmetix.core.internal.messages.json.RedeemEntitlementRequest
import com.fenmetix.core.internal.messages.json.RedeemEntitlementResponse
import com.fenmetix.core.internal.messages.json.ResponseMessage
import com.fenmetix.core.internal.messages.json.ServerIdentityResponse
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataRequest
import com.fenmetix.core.internal.messages.json.UpdateDeviceDataResponse
import com.fenmetix.core.internal.token.AuthToken
import com.fenmetix.core.internal.token.EntitlementToken
import com.fenmetix.core.internal.token.SignedToken
import com.fenmetix.core.internal.token.TokenHelper
import com.fenmetix.core.internal.token.TokenTlvConverter
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.core.sdk.common.model.DeviceResource
import com.fenmetix.core.sdk.common.model.EntitlementResource
import com.fenmetix.core.sdk.common.model.TransactionResource
import com.fenmetix.core.sdk.common.model.TransactionType
import com.fenmetix.core.sdk.common.model.UserResource
import com.fenmetix.kmm.system.domain.FeratelCardDTO
import com.fenmetix.kmm.system.domain.ForwardedTicketDTO
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ShopDTO
import com.fenmetix.kmm.system.domain.TicketDTO
import com.fenmetix.kmm.system.domain.UserDataDTO
import com.fenmetix.kmm.system.domain.UserCategory
import com.fenmetix.kmm.system.domain.model.ResourceId
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse
import com.fenmetix.kmm.system.messages.backend.AppFeedbackRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest
import com.fenmetix.kmm.system.messages.backend.LogoutResponse
import com.fenmetix.kmm.system.messages.backend.MobileTerminal
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import com.fenmetix.kmm.system.messages.backend.ShopAppException
import com.fenmetix.kmm.system.messages.backend.ShopAppServerError
import com.fenmetix.kmm.system.messages.backend.UnsubscribeRequest
import com.fenmetix.kmm.system.messages.backend.UnsubscribeResponse
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Start: `BackendStandIn(port = 0, mobileApiKey = "...").start()`, then point the string resources
 * applicationServerAddress and fenmetixCoreServerAddress at [url]; [stop] ends it. Cognito access tokens
 * are checked by [userForAccessToken]; kiosk users come from [addKioskUser]; the client app's shops, guest card
 * types and cloud entitlements from [addShop], [addFeratelCardType] and [addCloudEntitlement]. Handlers run one at a time on
 * the server's dispatcher thread, so the maps need no locking.
 */
class BackendStandIn(private val requestedPort: Int = 0, private val mobileApiKey: String) {

    /** The token check: maps a Cognito access token to its user name, null refuses it. */
    @Volatile
    var userForAccessToken: (String) -> String? = { null }

    private class KioskUser(val data: GetKioskUserResponse, val terminals: List<MobileTerminal>)
    private class IssuedTicket(val user: String, val expirationDate: Long)
    /** A core device: created by login (client key), gets its key and AuthToken by updateDeviceData. */
    private class CoreDevice(val user: String, val resourceId: String) {
        var publicKey: ByteArray? = null
        var authToken: AuthToken? = null
    }
    private class Refusal(val status: Int, val headers: Map<String, String>, message: String) : Exception(message)

    private val kioskUsers = HashMap<String, KioskUser>()
    private val tickets = HashMap<String, IssuedTicket>()
    private val coreDevices = HashMap<String, CoreDevice>()
    /** (user, DeviceId header) to the last UpdateDeviceRequest of that device. */
    private val devices = HashMap<Pair<String, String>, UpdateDeviceRequest>()
    /** (user, DeviceId header) to the resourceId of the mobile terminal that device selected. */
    private val selectedTerminals = HashMap<Pair<String, String?>, String>()

    private val random = SecureRandom()
    private val identity = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val tokenHelper = TokenHelper(KeyPairManager(identity, "SHA256withECDSA"))

    /** kotlinx JSON for the kmm.system messages (the ktor client's format; Gson reads it as well). */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /** Gson as FenmetixRequest sets it up: byte arrays as Base64 strings. */
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeHierarchyAdapter(ByteArray::class.java, JsonSerializer<ByteArray> { src, _, _ -> JsonPrimitive(Base64.getEncoder().encodeToString(src)) })
        .registerTypeHierarchyAdapter(ByteArray::class.java, JsonDeserializer { element, _, _ -> Base64.getDecoder().decode(element.asString) })
        .create()

    private var server: HttpServer? = null

    fun addKioskUser(user: String, data: GetKioskUserResponse, terminals: List<MobileTerminal> = emptyList()) {
        kioskUsers[user] = KioskUser(data, terminals)
    }

    fun start(): BackendStandIn {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0).apply {
            createContext("/internal/v2/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            refuseNext?.takeIf { exchange.requestHeaders.containsKey("mobileApiKey") }?.let { refuseNext = null; throw it }
            val answer: String? = when (exchange.requestURI.path.removePrefix("/internal/v2")) {
                "/getTicket" -> getTicket(exchange, body)
                "/getKioskUserData" -> json.encodeToString(GetKioskUserResponse.serializer(), getKioskUserData(exchange))
                "/getMobileTerminals" -> json.encodeToString(GetMobileTerminalsResponse.serializer(), getMobileTerminals(exchange))
                "/selectMobileTerminal" -> selectMobileTerminal(exchange, body)
                "/updateDevice" -> updateDevice(exchange, body)
                "/logout" -> logout(exchange)
                "/login" -> login(body)
                "/updateDeviceData" -> updateDeviceData(exchange, body)
                "/getServerIdentity" -> gson.toJson(ServerIdentityResponse().apply { init(); publicKey = identity.public.encoded })
                // Redemption and head count
                "/checkEntitlements" -> checkEntitlements(exchange, body)
                "/redeemEntitlements" -> redeemEntitlements(exchange, body)
                "/updateAreaCount" -> updateAreaCount(exchange, body)
                // client app part (ClientMainConfiguration's features)
                "/getShops" -> getShops(exchange, body)
                "/getProducts" -> getProducts(exchange, body)
                "/prepareBuyProduct" -> prepareBuyProduct(exchange, body)
                "/appFeedback" -> appFeedback(exchange, body)
                "/getAppConfig" -> getAppConfig(exchange)
                "/addFeratelCard" -> addFeratelCard(exchange, body)
                "/checkCloudEntitlements" -> checkCloudEntitlements(exchange)
                // The kiosk's history
                "/getHistory" -> getHistory(exchange, body)
                // Core client SDK sync and ticket forwarding
                "/getEntitlements" -> getEntitlements(exchange, body)
                "/getDeviceData" -> gson.toJson(GetDeviceDataResponse().apply { init(); deviceResource = getDeviceData(exchange) })
                "/getUserData" -> gson.toJson(GetUserDataResponse().apply { init(); userResource = getUserData(exchange) })
                "/getTransactions" -> getTransactions(exchange, body)
                "/forwardTicket" -> forwardTicket(exchange, body)
                "/getForwardedTickets" -> getForwardedTickets(exchange)
                "/confirmForwardedTicket" -> confirmForwardedTicket(exchange, body)
                "/cancelForwarding" -> cancelForwarding(exchange, body)
                // The client app's lock configs (TelvovexLockService)
                "/getTelvovexConfig" -> getTelvovexConfig(exchange)
                // The shop library's calls (ShopRestCalls)
                "/buyProduct" -> buyProduct(exchange, body)
                "/updateUserData" -> updateUserData(exchange, body)
                "/cancelEntitlement" -> cancelEntitlement(exchange, body)
                "/unsubscribe" -> unsubscribe(exchange, body)
                else -> throw Refusal(404, emptyMap(), "Unknown endpoint ${exchange.requestURI.path}")
            }
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            if (answer == null) {
                exchange.sendResponseHeaders(200, -1)
            } else {
                val bytes = answer.toByteArray(Charsets.UTF_8)
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        } catch (refusal: Refusal) {
            // Header values must be one line (parser messages span several)
            refusal.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value.replace(Regex("\\s+"), " ")) }
            exchange.responseHeaders.add("Content-Type", "text/plain; charset=UTF-8")
            val bytes = refusal.message!!.toByteArray(Charsets.UTF_8)
            exchange.sendResponseHeaders(refusal.status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } catch (e: Exception) {
            exchange.sendResponseHeaders(500, -1)
        } finally {
            exchange.close()
        }
    }

    // ---- application server part (kmm HttpCalls and ShopRestCalls): Cognito access token + mobileApiKey ----

    /** Refusal read by HttpCalls.evaluateStatus and ShopRestCalls.evaluateError (403 logs out). */
    private fun shopError(status: Int, error: ShopAppServerError, message: String) = Refusal(
        status, mapOf(ShopAppException.HTTP_HEADER_FIELD to error.id, ShopAppException.HTTP_HEADER_FIELD_MESSAGE to message), message
    )

    /** "Basic base64(secret + ':')": the secret is the Cognito access token or the core client key. */
    private fun basicSecret(exchange: HttpExchange): String? {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return null
        if (!header.startsWith("Basic ")) return null
        return try {
            String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim()), Charsets.UTF_8).substringBeforeLast(':')
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** The signed-in kiosk user of this request. */
    private fun kioskUser(exchange: HttpExchange): String {
        if (exchange.requestHeaders.getFirst("mobileApiKey") != mobileApiKey) {
            throw shopError(403, ShopAppServerError.USER_NOT_ALLOWED, "Wrong or missing mobileApiKey")
        }
        val token = basicSecret(exchange) ?: throw shopError(403, ShopAppServerError.UNKNOWN_USER, "Not authenticated")
        val user = userForAccessToken(token) ?: throw shopError(403, ShopAppServerError.UNKNOWN_USER, "Invalid access token")
        if (!kioskUsers.containsKey(user)) throw shopError(403, ShopAppServerError.USER_NOT_ALLOWED, "$user is no kiosk user")
        return user
    }

    private fun deviceId(exchange: HttpExchange): String? = exchange.requestHeaders.getFirst("DeviceId")

    private fun <T> parse(body: String, read: (String) -> T): T = try {
        read(body)
    } catch (e: Exception) {
        throw shopError(400, ShopAppServerError.BAD_REQUEST, "Malformed request: ${e.message}")
    }

    private fun getTicket(exchange: HttpExchange, body: String): String {
        val request = parse(body) { json.decodeFromString(GetTicketRequest.serializer(), it) }
        // A client app's user is any signed-in user; the kiosk app's must be a kiosk user
        val user = if (request.userCategory == UserCategory.CLIENT) appUser(exchange, required = true)!! else kioskUser(exchange)
        val ticket = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        tickets[ticket] = IssuedTicket(user, now + TICKET_VALIDITY_MS)
        return json.encodeToString(TicketDTO.serializer(), TicketDTO(ticket, now, now + TICKET_VALIDITY_MS))
    }

    private fun getKioskUserData(exchange: HttpExchange): GetKioskUserResponse {
        val user = kioskUser(exchange)
        val kioskUser = kioskUsers.getValue(user)
        val selected = selectedTerminals[user to deviceId(exchange)]
        val terminalName = kioskUser.terminals.firstOrNull { it.resourceId == selected }?.name
        return kioskUser.data.copy(mobileTerminalName = terminalName ?: kioskUser.data.mobileTerminalName)
    }

    /** A terminal is in use while some device of the user has it selected. */
    private fun getMobileTerminals(exchange: HttpExchange): GetMobileTerminalsResponse {
        val user = kioskUser(exchange)
        val inUse = selectedTerminals.filterKeys { it.first == user }.values.toSet()
        return GetMobileTerminalsResponse(kioskUsers.getValue(user).terminals.map { it.copy(inUse = it.resourceId in inUse) })
    }

    private fun selectMobileTerminal(exchange: HttpExchange, body: String): String {
        val user = kioskUser(exchange)
        val request = parse(body) { json.decodeFromString(SelectMobileTerminalRequest.serializer(), it) }
        if (kioskUsers.getValue(user).terminals.none { it.resourceId != null && it.resourceId == request.resourceId }) {
            throw shopError(404, ShopAppServerError.DEVICE_NOT_FOUND, "Unknown mobile terminal ${request.resourceId}")
        }
        selectedTerminals[user to deviceId(exchange)] = request.resourceId!!
        return json.encodeToString(SelectMobileTerminalResponse.serializer(), SelectMobileTerminalResponse(true))
    }

    private fun updateDevice(exchange: HttpExchange, body: String): String {
        // Any signed-in user's device (a client app registers its push id on each login)
        val user = appUser(exchange, required = true)!!
        val deviceId = deviceId(exchange) ?: throw shopError(400, ShopAppServerError.UNKNOWN_DEVICE, "DeviceId missing")
        val request = parse(body) { json.decodeFromString(UpdateDeviceRequest.serializer(), it) }
        if (request.unsubscribePushId == true) request.devicePushId = null
        devices[user to deviceId] = request
        return json.encodeToString(UpdateDeviceResponse.serializer(), UpdateDeviceResponse(true))
    }

    /** One path, two callers: the core client (its client key; empty answer, read as Void) or the app (access token). */
    private fun logout(exchange: HttpExchange): String? {
        val secret = basicSecret(exchange)
        if (secret != null && coreDevices.remove(secret) != null) return null
        val user = kioskUser(exchange)
        selectedTerminals.remove(user to deviceId(exchange))
        return json.encodeToString(LogoutResponse.serializer(), LogoutResponse(true))
    }

    // ---- core server part (FenmetixBackendImpl): client key from login, Gson messages ----

    /** Refusal in the core's terms: FENMETIX_ERROR headers; FenmetixBackendImpl reports the status code. */
    private fun coreError(status: Int, error: ServerError, description: String) = Refusal(
        status, mapOf(ServerError.ERROR_HTTP_HEADER_FIELD to error.id(), ServerError.ERROR_DESCRIPTION_HTTP_HEADER_FIELD to description), description
    )

    private fun <T> parseCore(body: String, type: Class<T>): T {
        val request = try {
            gson.fromJson(body, type)
        } catch (e: Exception) {
            throw coreError(400, ServerError.REQUEST_INVALID, "Malformed request: ${e.message}")
        } ?: throw coreError(400, ServerError.REQUEST_BODY_MISSING, "Request body missing")
        try {
            (request as com.fenmetix.core.internal.messages.json.InternalMessage).validate()
        } catch (e: RuntimeException) {
            throw coreError(400, ServerError.REQUEST_INVALID, "Invalid request: ${e.message}")
        }
        return request
    }

    private fun <R : ResponseMessage> answer(response: R, requestUuid: String?): String {
        response.init()
        response.requestUuid = requestUuid
        return gson.toJson(response)
    }

    /** Exchanges a ticket from getTicket (once, before it expires) for a new client key. */
    private fun login(body: String): String {
        val request = parseCore(body, LoginRequest::class.java)
        val ticket = tickets.remove(request.ticket.ticket)
            ?: throw coreError(400, ServerError.TICKET_NOT_FOUND, "Unknown ticket")
        if (System.currentTimeMillis() > ticket.expirationDate) throw coreError(400, ServerError.TICKET_EXPIRED, "Ticket expired")
        val clientKey = UUID.randomUUID().toString()
        coreDevices[clientKey] = CoreDevice(ticket.user, UUID.randomUUID().toString())
        return answer(LoginResponse().withClientKey(clientKey), request.uuid)
    }

    /**
     * Registers the device's public key (X.509 EC; without one the key registered before is kept) and
     * issues an AuthToken for it, signed with the server identity key that getServerIdentity hands out.
     */
    private fun updateDeviceData(exchange: HttpExchange, body: String): String {
        val device = basicSecret(exchange)?.let { coreDevices[it] }
            ?: throw coreError(403, ServerError.DEVICE_NOT_FOUND, "Unknown or missing client key")
        val request = parseCore(body, UpdateDeviceDataRequest::class.java)
        val publicKey = request.publicKey ?: device.publicKey
            ?: throw coreError(400, ServerError.CLIENT_PUBLIC_KEY_MALFORMATTED, "No public key registered")
        try {
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publicKey))
        } catch (e: Exception) {
            throw coreError(400, ServerError.CLIENT_PUBLIC_KEY_MALFORMATTED, "Public key malformatted: ${e.message}")
        }
        val token = authTokenFor(publicKey)
        device.publicKey = publicKey
        device.authToken = token
        val response = UpdateDeviceDataResponse()
        response.authToken = token
        response.device = tokenHelper.detokenizeAuthToken(token).apply { resourceId = device.resourceId }
        return answer(response, request.uuid)
    }

    /** A signed AuthToken binding [publicKey], valid for a day from now. */
    private fun authTokenFor(publicKey: ByteArray) = AuthToken().apply {
        version = 1
        type = 1
        id = random.nextLong() and Long.MAX_VALUE
        issuerId = ISSUER_ID
        notValidBefore = System.currentTimeMillis()
        notValidAfter = notValidBefore + AUTH_TOKEN_VALIDITY_MS
        this.publicKey = publicKey
        tokenHelper.signToken(this)
    }

    // ---- customers' phones (AuthToken and EntitlementTokens), checkEntitlements, redeemEntitlements (core
    // server part) and the head count of areas, updateAreaCount (application server part) ----

    /** An entitlement issued to a customer's device; [transaction] is set once it is redeemed. */
    private class IssuedEntitlement(val resource: EntitlementResource, val token: EntitlementToken) {
        var transaction: TransactionResource? = null
    }
    /** An area's head count: at most [max] inside; the contact details of those who came in. */
    private class Area(val max: Int) {
        var count = 0
        val contacts = ArrayList<Map<String, String>>()
    }

    /** Token id to the entitlement (the test thread issues, the dispatcher reads). */
    private val entitlements = java.util.concurrent.ConcurrentHashMap<Long, IssuedEntitlement>()
    /** manualCheckinResourceId, or the service id as text, to the area. */
    private val areas = java.util.concurrent.ConcurrentHashMap<String, Area>()

    /** The key getServerIdentity hands out: devices check tokens and the kiosk's messages with it. */
    val identityKey: PublicKey get() = identity.public

    /** An area of [max] places, counted under [id] (a manualCheckinResourceId or a service id) and under [serviceIds]. */
    fun addArea(id: String, max: Int, vararg serviceIds: Int) {
        val area = Area(max)
        (listOf(id) + serviceIds.map { it.toString() }).forEach { areas[it] = area }
    }

    /** The count and the contact details given so far of an area. */
    fun area(id: String): Pair<Int, List<Map<String, String>>> = areas.getValue(id).let { it.count to it.contacts.toList() }

    /**
     * A customer's device as the backend sees it after its login: an AuthToken for its public key and one
     * entitlement per product (service id to product name) of the application, each with its token bound to that
     * AuthToken. Hands back the AuthToken and the entitlements as the device stores them.
     */
    fun issueCustomerTokens(publicKey: ByteArray, applicationId: Int, products: Map<Int, String>): Pair<AuthToken, Map<EntitlementResource, EntitlementToken>> {
        val now = System.currentTimeMillis()
        val authToken = authTokenFor(publicKey)
        val issued = products.entries.associate { (serviceId, name) ->
            val token = EntitlementToken().apply {
                initV2()
                id = random.nextLong() and Long.MAX_VALUE
                issuerId = ISSUER_ID
                notValidBefore = now
                notValidAfter = now + AUTH_TOKEN_VALIDITY_MS
                authTokenId = authToken.id
                this.applicationId = applicationId
                this.serviceId = serviceId
            }
            tokenHelper.signToken(token)
            val resource = tokenHelper.detokenizeEntitlement(token).apply {
                resourceId = UUID.randomUUID().toString()
                // a service with an area is let in only while the area has room
                properties = hashMapOf(EntitlementProperties.PRODUCT_NAME.key() to name)
                if (areas.containsKey(serviceId.toString())) properties[EntitlementProperties.AREA_AVAILABILITY.key()] = "true"
            }
            entitlements[token.id] = IssuedEntitlement(resource, token)
            resource to token
        }
        return authToken to issued
    }

    private fun verified(token: SignedToken?): Boolean = token != null && try {
        tokenHelper.verifyToken(token)
    } catch (e: Exception) {
        false
    }

    /** The kiosk asks what the tokens a phone showed stand for: only a token this backend signed and knows is VALID. */
    private fun checkEntitlements(exchange: HttpExchange, body: String): String {
        basicSecret(exchange)?.let { coreDevices[it] } ?: throw coreError(403, ServerError.DEVICE_NOT_FOUND, "Unknown or missing client key")
        val request = parseCore(body, CheckEntitlementRequest::class.java)
        val response = CheckEntitlementResponse()
        response.entries = request.entries.map { entry ->
            val issued = entry.token?.let { entitlements[it.id] }
            CheckEntitlementResponse.CheckEntitlementResponseEntry().apply {
                tokenId = entry.token?.id ?: 0
                state = when {
                    issued == null -> CheckEntitlementResponse.CheckEntitlementResponseEntry.State.NOT_FOUND
                    !verified(entry.token) || issued.token != entry.token -> CheckEntitlementResponse.CheckEntitlementResponseEntry.State.INVALID
                    issued.transaction != null -> CheckEntitlementResponse.CheckEntitlementResponseEntry.State.REVOKED
                    else -> CheckEntitlementResponse.CheckEntitlementResponseEntry.State.VALID
                }
                if (state == CheckEntitlementResponse.CheckEntitlementResponseEntry.State.VALID) entitlementResource = issued!!.resource
            }
        }
        return answer(response, request.uuid)
    }

    /**
     * Redeems for the calling kiosk, all or nothing: the client's AuthToken and the kiosk's own must be signed
     * here, the kiosk's the one issued to the caller, and each entitlement token valid, bound to the client's
     * AuthToken and not yet redeemed.
     */
    private fun redeemEntitlements(exchange: HttpExchange, body: String): String {
        val kiosk = basicSecret(exchange)?.let { coreDevices[it] }
            ?: throw coreError(403, ServerError.DEVICE_NOT_FOUND, "Unknown or missing client key")
        val request = parseCore(body, RedeemEntitlementRequest::class.java)
        val converter = TokenTlvConverter()
        val client = try {
            converter.decodeAuthToken(ByteSlice.of(request.clientResponse.clientResponse))
        } catch (e: Exception) {
            null
        }
        val kioskToken = try {
            converter.decodeAuthToken(ByteSlice.of(request.clientResponse.serverResponse))
        } catch (e: Exception) {
            null
        }
        if (!verified(client) || !verified(kioskToken) || kioskToken!!.id != kiosk.authToken?.id) {
            throw coreError(400, ServerError.TOKEN_ERROR, "Auth tokens of client or kiosk invalid")
        }
        val redeemed = request.entries.orEmpty().map { entry ->
            val issued = entry.entitlementToken?.let { entitlements[it.id] }
            if (issued == null || !verified(entry.entitlementToken) || issued.token != entry.entitlementToken || issued.token.authTokenId != client!!.id) {
                throw coreError(400, ServerError.TOKEN_ERROR, "Entitlement token invalid")
            }
            if (issued.transaction != null) throw coreError(400, ServerError.REDEMPTION_NOT_ALLOWED, "Entitlement already redeemed")
            issued to entry
        }
        if (redeemed.isEmpty()) throw coreError(400, ServerError.REQUEST_INVALID, "Nothing to redeem")
        val response = RedeemEntitlementResponse()
        response.entries = redeemed.map { (issued, entry) ->
            issued.transaction = TransactionResource().apply {
                resourceId = UUID.randomUUID().toString()
                entitlementResourceId = issued.resource.resourceId
                kioskDeviceResourceId = kiosk.resourceId
                applicationId = issued.token.applicationId
                serviceId = issued.token.serviceId
                redemptionDate = System.currentTimeMillis()
                applicationDataRaw = entry.applicationData
                type = TransactionType.REDEEMED
            }
            // the kiosk's history (its Activity tab) shows the redemption
            recordRedemption(kiosk.user, com.fenmetix.kmm.system.domain.HistoryDTO(productName = issued.resource.properties[EntitlementProperties.PRODUCT_NAME.key()],
                transactions = arrayListOf(com.fenmetix.kmm.system.domain.HistoryTransaction(issued.transaction!!.redemptionDate)), timestamp = issued.transaction!!.redemptionDate))
            RedeemEntitlementResponse.RedeemEntitlementResponseEntry().apply { transactionResource = issued.transaction }
        }
        response.redemptionStatus = RedemptionStatus.SUCCESS
        return answer(response, request.uuid)
    }

    /** The redemptions of the entitlements whose tokens are bound to an AuthToken of the device's user. */
    private fun getTransactions(exchange: HttpExchange, body: String): String {
        val user = coreDevice(exchange).user
        val request = parseCore(body, GetTransactionRequest::class.java)
        val authTokens = coreDevices.values.filter { it.user == user }.mapNotNull { it.authToken?.id }
        val response = GetTransactionsResponse()
        response.entries = entitlements.values.filter { it.token.authTokenId in authTokens }.mapNotNull { it.transaction }
            .map { GetTransactionsResponse.TransactionResponseEntry().withTransactionResource(it) }
        return answer(response, request.uuid)
    }

    /**
     * Head count of an area (by manualCheckinResourceId, else by service id): with neither flag the count, an
     * increase refused at the maximum, a decrease refused at zero; an increase keeps the contact details given.
     */
    private fun updateAreaCount(exchange: HttpExchange, body: String): String {
        kioskUser(exchange)
        val request = parse(body) { json.decodeFromString(UpdateAreaCountRequest.serializer(), it) }
        val area = (request.manualCheckinResourceId ?: request.serviceId?.toString())?.let { areas[it] }
            ?: throw shopError(404, ShopAppServerError.BAD_REQUEST, "Unknown area")
        val successful = when {
            request.increase == true -> (area.count < area.max).also { if (it) { area.count++; request.properties?.let { p -> area.contacts += p } } }
            request.decrease == true -> (area.count > 0).also { if (it) area.count-- }
            else -> true
        }
        return json.encodeToString(UpdateAreaCountResponse.serializer(), UpdateAreaCountResponse(area.max, area.count, successful))
    }

    // ---- client app part (ClientMainConfiguration: POS list, products, purchase, feedback, guest card, ticket) ----

    /** A payment intent made by prepareBuyProduct: the price and validity come from the product. */
    data class PreparedPayment(
        val paymentRef: String, val user: String, val productResourceId: String, val paymentMethodId: String,
        val centAmount: Long, val currency: String?, val validFrom: Long?, val validUntil: Long?, val paid: Boolean = false
    )
    /** What appFeedback received: [user] is null when sent without login. */
    data class ReceivedFeedback(val user: String?, val request: AppFeedbackRequest)
    /** A guest card a user added: card type (resourceId of a [FeratelCardDTO]) and card number. */
    data class GuestCard(val cardResourceId: String, val number: String)
    /** An entitlement held in the cloud for a user; checkCloudEntitlements expires it after [validUntil]. */
    data class CloudEntitlement(val resourceId: String, val productResourceId: String, val validUntil: Long, val expired: Boolean = false)

    private val shops = ConcurrentHashMap<String, ShopDTO>()
    private val shopProducts = ConcurrentHashMap<String, List<ProductDTO>>()
    private val payments = ConcurrentHashMap<String, PreparedPayment>()
    private val feedback = CopyOnWriteArrayList<ReceivedFeedback>()
    private val feratelCardTypes = ConcurrentHashMap<String, FeratelCardDTO>()
    private val guestCards = ConcurrentHashMap<String, List<GuestCard>>()
    private val cloudEntitlements = ConcurrentHashMap<String, List<CloudEntitlement>>()
    private val cloudChecks = ConcurrentHashMap<String, Int>()

    /** A point of service (resourceId required) with the products it sells. */
    fun addShop(shop: ShopDTO, products: List<ProductDTO> = emptyList()) {
        shops[shop.resourceId!!] = shop
        shopProducts[shop.resourceId!!] = products
    }

    /** A guest card type the app offers (getAppConfig) and accepts (addFeratelCard). */
    fun addFeratelCardType(card: FeratelCardDTO) {
        feratelCardTypes[card.resourceId!!] = card
    }

    fun addCloudEntitlement(user: String, entitlement: CloudEntitlement) {
        cloudEntitlements.merge(user, listOf(entitlement)) { old, new -> old + new }
    }

    val preparedPayments: List<PreparedPayment> get() = payments.values.toList()
    val receivedFeedback: List<ReceivedFeedback> get() = feedback.toList()
    fun guestCardsOf(user: String): List<GuestCard> = guestCards[user].orEmpty()
    fun cloudEntitlementsOf(user: String): List<CloudEntitlement> = cloudEntitlements[user].orEmpty()
    fun cloudChecksOf(user: String): Int = cloudChecks[user] ?: 0
    // The push id the user's device last sent with updateDevice
    fun pushIdOf(user: String): String? = devices.entries.lastOrNull { it.key.first == user }?.value?.devicePushId

    /** The caller of an app endpoint: mobileApiKey needed; the signed-in user, or null without login when not [required]. */
    private fun appUser(exchange: HttpExchange, required: Boolean): String? {
        if (exchange.requestHeaders.getFirst("mobileApiKey") != mobileApiKey) {
            throw shopError(403, ShopAppServerError.USER_NOT_ALLOWED, "Wrong or missing mobileApiKey")
        }
        val token = basicSecret(exchange)
            ?: if (required) throw shopError(403, ShopAppServerError.UNKNOWN_USER, "Not authenticated") else return null
        return userForAccessToken(token) ?: throw shopError(403, ShopAppServerError.UNKNOWN_USER, "Invalid access token")
    }

    private fun isOffered(product: ProductDTO, now: Long) =
        product.deletionTime == null && (product.serviceEndAbsolute ?: Long.MAX_VALUE) > now

    /** All points of service; the app searches and filters them itself. */
    private fun getShops(exchange: HttpExchange, body: String): String {
        appUser(exchange, required = false)
        parse(body) { json.decodeFromString(GetShopsRequest.serializer(), it) }
        return json.encodeToString(GetShopsResponse.serializer(), GetShopsResponse(shops.values.sortedBy { it.name }))
    }

    /** The products of one shop: deleted or ended ones only on request (deleted = true), optionally by service id. */
    private fun getProducts(exchange: HttpExchange, body: String): String {
        appUser(exchange, required = false)
        val request = parse(body) { json.decodeFromString(GetProductsRequest.serializer(), it) }
        val shop = request.shopResourceId?.let { shops[it] }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_SHOP, "Unknown shop ${request.shopResourceId}")
        val now = System.currentTimeMillis()
        val products = shopProducts[shop.resourceId].orEmpty()
            .filter { request.deleted == true || isOffered(it, now) }
            .filter { product -> request.filterServiceId.let { it == null || product.serviceId in it } }
        return json.encodeToString(
            GetProductsResponse.serializer(),
            GetProductsResponse(shopId = shop.id, resourceId = shop.resourceId, products = products.toMutableList(), shop = shop)
        )
    }

    /**
     * Opens a payment intent for a signed-in user: the price is the product's less its discount, the
     * ticket's validity the product's service period. A free product needs no payment (no client secret);
     * without a payment method nothing can be charged (success = false).
     */
    private fun prepareBuyProduct(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(PrepareBuyProductRequest.serializer(), it) }
        val resourceId = request.product?.resourceId
        val product = shopProducts.values.flatten().firstOrNull { it.resourceId != null && it.resourceId == resourceId }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_PURCHASE, "Unknown product $resourceId")
        if (!isOffered(product, System.currentTimeMillis())) {
            throw shopError(400, ShopAppServerError.NOT_AVAILABLE_ANYMORE, "Product $resourceId is not offered anymore")
        }
        if (!product.isPurchaseable()) throw shopError(400, ShopAppServerError.NO_UNITS_AVAILABLE, "Product $resourceId sold out")
        val centAmount = (product.price ?: 0L) * (100 - (product.discount?.percentage ?: 0)) / 100
        val paymentRef = UUID.randomUUID().toString()
        if (centAmount <= 0L) {
            return json.encodeToString(PrepareBuyProductResponse.serializer(), PrepareBuyProductResponse(success = true, paymentRef = paymentRef))
        }
        val paymentMethodId = request.defaultPaymentMethodID
            ?: return json.encodeToString(PrepareBuyProductResponse.serializer(), PrepareBuyProductResponse(success = false))
        val merchantAccount = product.merchant?.resourceId
            ?: throw shopError(500, ShopAppServerError.MERCHANT_CONFIG_ERROR, "Product $resourceId has no merchant")
        payments[paymentRef] = PreparedPayment(
            paymentRef, user, resourceId!!, paymentMethodId, centAmount, product.currency?.name,
            product.serviceStartAbsolute, product.serviceEndAbsolute
        )
        val clientSecret = "${paymentRef}_secret_${UUID.randomUUID().toString().replace("-", "")}"
        return json.encodeToString(
            PrepareBuyProductResponse.serializer(),
            PrepareBuyProductResponse(success = true, ephemeralCode = clientSecret, paymentRef = paymentRef, merchantAccount = merchantAccount)
        )
    }

    /** Stores a rating or a support message (with or without login); one of rating and message is needed. */
    private fun appFeedback(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = false)
        val request = parse(body) { json.decodeFromString(AppFeedbackRequest.serializer(), it) }
        if (request.rating == null && request.message.isNullOrBlank()) {
            throw shopError(400, ShopAppServerError.BAD_REQUEST, "Neither rating nor message")
        }
        feedback.add(ReceivedFeedback(user, request))
        return "{}"
    }

    private fun getAppConfig(exchange: HttpExchange): String {
        appUser(exchange, required = false)
        return json.encodeToString(AppConfigResponse.serializer(), AppConfigResponse(feratelCardTypes.values.sortedBy { it.name }))
    }

    /** Adds a guest card to the signed-in user: a known card type, a number of its digit count, not twice. */
    private fun addFeratelCard(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(AddFeratelCardRequest.serializer(), it) }
        val number = request.number.orEmpty()
        val card = GuestCard(request.resourceId.orEmpty(), number)
        val error = when {
            !feratelCardTypes.containsKey(card.cardResourceId) -> AddFeratelCardResponse.ERROR_KEY_CARD_NOT_ACCEPTED
            number.length != FeratelCardDTO.NUM_FERATEL_CARD_DIGITS || !number.all { it.isDigit() } -> AddFeratelCardResponse.ERROR_KEY_CARD_NOT_ACCEPTED
            card in guestCards[user].orEmpty() -> AddFeratelCardResponse.ERROR_KEY_CANNOT_ADD_TWICE
            else -> null
        }
        if (error == null) guestCards.merge(user, listOf(card)) { old, new -> old + new }
        return json.encodeToString(AddFeratelCardResponse.serializer(), AddFeratelCardResponse(successful = error == null, localizedErrorMessageKey = error))
    }

    /** Checks the signed-in user's cloud entitlements: those past their validity expire. */
    private fun checkCloudEntitlements(exchange: HttpExchange): String {
        val user = appUser(exchange, required = true)!!
        val now = System.currentTimeMillis()
        cloudEntitlements[user]?.let { held -> cloudEntitlements[user] = held.map { if (it.validUntil < now) it.copy(expired = true) else it } }
        cloudChecks.merge(user, 1, Int::plus)
        return "{}"
    }

    // ---- the kiosk's history (redemptions made at the kiosk) and forced refusals ----

    private val redemptions = ConcurrentHashMap<String, CopyOnWriteArrayList<com.fenmetix.kmm.system.domain.HistoryDTO>>()
    @Volatile
    private var refuseNext: Refusal? = null

    /** Keeps a redemption made at [user]'s kiosk; getHistory hands it back. */
    fun recordRedemption(user: String, entry: com.fenmetix.kmm.system.domain.HistoryDTO) {
        redemptions.getOrPut(user) { CopyOnWriteArrayList() }.add(entry)
    }

    /** The next application-server call is answered with [status] and X-FENMETIX-ERROR = [error] (e.g. 403, APP_UPDATE_REQUIRED). */
    fun refuseNextCall(status: Int, error: ShopAppServerError) {
        refuseNext = shopError(status, error, error.id)
    }

    /** Newest first; filterState and searchString (product, client e-mail or phone) narrow it; page `page` of `size`. */
    private fun getHistory(exchange: HttpExchange, body: String): String {
        val user = kioskUser(exchange)
        val request = parse(body) { json.decodeFromString(com.fenmetix.kmm.system.messages.backend.GetHistoryRequest.serializer(), it) }
        val search = request.searchString?.trim().orEmpty()
        val found = redemptions[user].orEmpty()
            .filter { request.filterState == null || it.state == request.filterState }
            .filter { entry -> search.isEmpty() || listOf(entry.productName, entry.clientEmail, entry.clientPhone).any { it?.contains(search, ignoreCase = true) == true } }
            .sortedByDescending { it.timestamp }
        val page = request.page ?: 0
        val size = request.size ?: 10
        val history = found.drop(page * size).take(size)
        return json.encodeToString(com.fenmetix.kmm.system.messages.backend.GetHistoryResponse.serializer(),
            com.fenmetix.kmm.system.messages.backend.GetHistoryResponse(history, history.size, page, found.size))
    }

    // ---- customers' entitlements for the core client SDK (getEntitlements, getDeviceData,
    // getUserData) and ticket forwarding between customers (forwardTicket .. cancelForwarding) ----

    /** An entitlement a customer holds; the tokens issued for it carry [tokenId]. */
    private class HeldEntitlement(val resource: EntitlementResource, val tokenId: Long)
    /** An entitlement on its way from [sender] to [receiver] (an e-mail address) until confirmed, refused or cancelled. */
    private class Forward(val sender: String, val receiver: String, val held: HeldEntitlement)

    private val customers = HashMap<String, MutableList<HeldEntitlement>>()
    private val userResourceIds = HashMap<String, String>()
    /** Pending forwards by the entitlement's resourceId (the app's purchaseResourceId). */
    private val forwards = HashMap<String, Forward>()

    /**
     * A customer (a client app's user, known by e-mail) holding [entitlements] (resourceId set; the
     * properties productName, shopName and merchantName show in a forwarded ticket).
     */
    fun addCustomer(user: String, vararg entitlements: EntitlementResource) {
        customers.getOrPut(user) { mutableListOf() } += entitlements.map { HeldEntitlement(it, random.nextLong() and Long.MAX_VALUE) }
    }

    private fun coreDevice(exchange: HttpExchange): CoreDevice = basicSecret(exchange)?.let { coreDevices[it] }
        ?: throw coreError(403, ServerError.DEVICE_NOT_FOUND, "Unknown or missing client key")

    /**
     * The entitlements of the device's user, each with an EntitlementToken for the device's AuthToken,
     * signed like it; while the device has no AuthToken in force, AUTH_TOKEN_MISSING and no token.
     */
    private fun getEntitlements(exchange: HttpExchange, body: String): String {
        val device = coreDevice(exchange)
        val request = parseCore(body, GetEntitlementRequest::class.java)
        val authToken = device.authToken?.takeIf { System.currentTimeMillis() <= it.notValidAfter }
        val response = GetEntitlementResponse()
        response.entries = customers[device.user].orEmpty().map { held ->
            GetEntitlementResponse.EntitlementResponseEntry().withEntitlementResource(held.resource).apply {
                if (authToken == null) {
                    tokenState = GetEntitlementResponse.EntitlementResponseEntry.TokenState.AUTH_TOKEN_MISSING
                } else {
                    tokenState = GetEntitlementResponse.EntitlementResponseEntry.TokenState.VALID
                    entitlementToken = EntitlementToken().apply {
                        initV2()
                        id = held.tokenId
                        issuerId = ISSUER_ID
                        authTokenId = authToken.id
                        applicationId = held.resource.applicationId
                        serviceId = held.resource.serviceId
                        properties = TokenHelper.propertiesFlagsToField(held.resource.flags)
                        notValidBefore = held.resource.notValidBefore
                        notValidAfter = held.resource.notValidAfter
                        applicationData = held.resource.applicationDataRaw
                    }.also { tokenHelper.signToken(it) }
                }
            }
        }
        return answer(response, request.uuid)
    }

    private fun getDeviceData(exchange: HttpExchange): DeviceResource {
        val device = coreDevice(exchange)
        return DeviceResource().apply { resourceId = device.resourceId; applicationDataRaw = device.authToken?.applicationData }
    }

    private fun getUserData(exchange: HttpExchange): UserResource {
        val user = coreDevice(exchange).user
        return UserResource().apply {
            resourceId = userResourceIds.getOrPut(user) { UUID.randomUUID().toString() }
            properties = hashMapOf("email" to user)
        }
    }

    /**
     * Forwards one of the user's entitlements to another customer; to an address without an account only
     * when asked to invite (else NO_FENMETIX_USER). It stays the sender's until the receiver confirms.
     */
    private fun forwardTicket(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(ForwardTicketRequest.serializer(), it) }
        val held = customers[user].orEmpty().firstOrNull { it.resource.resourceId == request.entitlementResourceId }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_ENTITLEMENT, "$user holds no entitlement ${request.entitlementResourceId}")
        val receiver = request.receiverEmail?.trim()?.lowercase()
        if (receiver.isNullOrEmpty() || receiver == user) throw shopError(400, ShopAppServerError.BAD_REQUEST, "No receiver other than the sender")
        if (forwards.containsKey(held.resource.resourceId)) throw shopError(400, ShopAppServerError.BAD_REQUEST, "Already forwarded")
        val status = if (customers.containsKey(receiver) || request.inviteNonFenmetixUser == true) {
            forwards[held.resource.resourceId!!] = Forward(user, receiver, held)
            ForwardTicketResponse.Status.SUCCESS
        } else {
            ForwardTicketResponse.Status.NO_FENMETIX_USER
        }
        return json.encodeToString(ForwardTicketResponse.serializer(), ForwardTicketResponse(status))
    }

    /** The tickets forwarded to the signed-in user and not yet confirmed or refused. */
    private fun getForwardedTickets(exchange: HttpExchange): String {
        val user = appUser(exchange, required = true)!!
        val tickets = forwards.values.filter { it.receiver == user }.map { forward ->
            val properties = forward.held.resource.properties.orEmpty()
            ForwardedTicketDTO(
                productName = properties["productName"], shopName = properties["shopName"], merchantName = properties["merchantName"],
                purchaseResourceId = forward.held.resource.resourceId, sender = forward.sender
            )
        }
        return json.encodeToString(GetForwardedTicketResponse.serializer(), GetForwardedTicketResponse(tickets))
    }

    /** The receiver takes (CONFIRM: it moves to the receiver, with new tokens) or refuses a forwarded ticket. */
    private fun confirmForwardedTicket(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(ConfirmForwardedTicketRequest.serializer(), it) }
        val forward = forwards[request.purchaseResourceId]?.takeIf { it.receiver == user }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_PURCHASE, "No ticket ${request.purchaseResourceId} forwarded to $user")
        val action = request.action ?: throw shopError(400, ShopAppServerError.BAD_REQUEST, "Action missing")
        forwards.remove(request.purchaseResourceId)
        if (action == ConfirmForwardedTicketRequest.Action.CONFIRM) {
            customers.getValue(forward.sender).remove(forward.held)
            addCustomer(user, forward.held.resource)
        }
        return "{}"
    }

    /** The sender takes back a ticket not yet confirmed. */
    private fun cancelForwarding(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(CancelForwardingRequest.serializer(), it) }
        forwards[request.purchaseResourceId]?.takeIf { it.sender == user }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_PURCHASE, "$user has no forwarding of ${request.purchaseResourceId}")
        forwards.remove(request.purchaseResourceId)
        return "{}"
    }

    private companion object {
        const val TICKET_VALIDITY_MS = 5 * 60 * 1000L
        const val AUTH_TOKEN_VALIDITY_MS = 24 * 60 * 60 * 1000L
        const val ISSUER_ID = 1
    }

    // ---- the client app's lock site (getTelvovexConfig, read by TelvovexLockService) ----

    private fun hexKey() = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02X".format(it) }

    /** Its lock site: AES keys made at start (hex) and the factory id; the site's locks are provisioned with them. */
    val lockSite = com.fenmetix.kmm.system.domain.TelvovexConfigDTO(ResourceId("locker-strandbad"), hexKey(), hexKey(), "1A", hexKey(), "{}")

    private fun getTelvovexConfig(exchange: HttpExchange): String {
        appUser(exchange, required = true)
        return json.encodeToString(com.fenmetix.kmm.system.messages.backend.GetTelvovexConfigResponse.serializer(),
            com.fenmetix.kmm.system.messages.backend.GetTelvovexConfigResponse(listOf(lockSite)))
    }

    // ---- the shop library's calls (buyProduct, updateUserData, cancelEntitlement, unsubscribe) ----

    private val userData = ConcurrentHashMap<String, UserDataDTO>()

    /**
     * Completes a purchase that prepareBuyProduct opened for the signed-in user: refused while its payment is unpaid,
     * and nothing here pays one (the app-store billing stand-in answers unpaid).
     */
    private fun buyProduct(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(BuyProductRequest.serializer(), it) }
        val payment = request.paymentRef?.let { payments[it] }?.takeIf { it.user == user && it.productResourceId == request.product?.resourceId }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_PURCHASE, "No payment ${request.paymentRef} for $user and this product")
        throw shopError(402, ShopAppServerError.PAYMENT_PROVIDER_ERROR, "Payment ${payment.paymentRef} not paid")
    }

    /**
     * The signed-in user's data, handed back; UPDATE_ACCEPTANCES takes the acceptances sent, CREATE_EPHEMERAL_PAYMENT_KEY
     * makes a key for the payment provider (other actions are refused here). The payment method can be deleted while
     * no payment of the user is open.
     */
    private fun updateUserData(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(UpdateUserDataRequest.serializer(), it) }
        val data = userData.getOrPut(user) { UserDataDTO(acceptLegalTerms = false, acceptAdvertisement = false) }
        var ephemeralKey: String? = null
        request.actions.orEmpty().forEach { action ->
            when (action) {
                UpdateUserDataRequest.Action.UPDATE_ACCEPTANCES -> {
                    data.acceptLegalTerms = request.userData?.acceptLegalTerms
                    data.acceptAdvertisement = request.userData?.acceptAdvertisement
                }
                UpdateUserDataRequest.Action.CREATE_EPHEMERAL_PAYMENT_KEY -> ephemeralKey = "ek_${UUID.randomUUID().toString().replace("-", "")}"
                else -> throw shopError(400, ShopAppServerError.BAD_REQUEST, "$action not supported")
            }
        }
        data.canDeletePaymentMethod = payments.values.none { it.user == user && !it.paid }
        return json.encodeToString(UpdateUserDataResponse.serializer(), UpdateUserDataResponse(userData = data, ephemeralKey = ephemeralKey))
    }

    /** Cancels one of the user's tickets while its CANCELABLE_UNTIL has not passed and it is not being forwarded. */
    private fun cancelEntitlement(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(CancelEntitlementRequest.serializer(), it) }
        val held = customers[user].orEmpty().firstOrNull { it.resource.resourceId == request.entitlementResourceId }
            ?: throw shopError(404, ShopAppServerError.UNKNOWN_ENTITLEMENT, "$user holds no entitlement ${request.entitlementResourceId}")
        val until = held.resource.properties?.get(EntitlementProperties.CANCELABLE_UNTIL.key())?.toLongOrNull()
        val cancelable = until != null && until >= System.currentTimeMillis() && !forwards.containsKey(held.resource.resourceId)
        if (cancelable) customers.getValue(user).remove(held)
        return json.encodeToString(CancelEntitlementResponse.serializer(), CancelEntitlementResponse(cancelable))
    }

    /** The signed-in user leaves as a user of the category asked: a customer's tickets, guest cards and data go, a kiosk user's kiosk. */
    private fun unsubscribe(exchange: HttpExchange, body: String): String {
        val user = appUser(exchange, required = true)!!
        val request = parse(body) { json.decodeFromString(UnsubscribeRequest.serializer(), it) }
        val known = when (request.userCategory) {
            UserCategory.CLIENT -> (customers.remove(user) != null).also { guestCards.remove(user); userData.remove(user) }
            UserCategory.KIOSK -> kioskUsers.remove(user) != null
            null -> throw shopError(400, ShopAppServerError.BAD_REQUEST, "userCategory missing")
        }
        return json.encodeToString(UnsubscribeResponse.serializer(), UnsubscribeResponse(known))
    }
}
