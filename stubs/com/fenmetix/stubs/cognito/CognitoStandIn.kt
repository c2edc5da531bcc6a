// Stands in for the Amazon Cognito user pool service (cognito-idp): a small HTTPS server on the loopback address
// with in-memory users, speaking the service's JSON 1.1 protocol for the operations that the served
// aws-android-sdk-cognitoidentityprovider sends for kmm.apps.component.authentication.Cognito and
// shop.http.Cognito (SRP sign-in, refresh, device confirmation, sign-out, forgot/confirm/change password,
// user details, sign-up/confirm/resend).
package com.fenmetix.stubs.cognito

import com.amazonaws.regions.RegionUtils
import com.amazonaws.regions.Regions
import com.fenmetix.stubs.keystore.AndroidKeyStoreStandIn
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Start: `CognitoStandIn(userPoolId, clientId, clientSecret).start()` before the app builds its CognitoUserPool
 * (the pool reads the endpoint when it is built); [stop] ends it. Users come from [addUser] or SignUp; the codes
 * that Cognito would e-mail are read by [lastCode]. [accessTokenUser] checks an access token (for the backend
 * stand-in's `userForAccessToken`).
 *
 * How the served SDK reaches it: start writes a regions file whose cognito-idp endpoint for the pool's region
 * is this server, sets the SDK's system property [REGIONS_OVERRIDE_PROPERTY] to it and reloads the SDK's regions.
 * The SDK keeps only host and port of that endpoint and speaks HTTPS (the protocol of the ClientConfiguration the
 * pool makes), so the server uses a self-signed certificate for the loopback address, which start adds to the
 * trusted certificates of HttpsURLConnection's default socket factory (the SDK's HTTP client opens its connections
 * through it). The SDK keeps its tokens and device key encrypted with an AES key of the Android keystore, so start also
 * installs [AndroidKeyStoreStandIn] (without it the SDK caches nothing: no current user, no device key).
 * Request handlers run one at a time on the server's dispatcher thread; the maps are guarded by this.
 */
class CognitoStandIn(
    private val userPoolId: String,
    private val clientId: String,
    private val clientSecret: String? = null,
    private val requestedPort: Int = 0,
) {
    private class User(val username: String, var salt: BigInteger, var verifier: BigInteger, var confirmed: Boolean) {
        val attributes = LinkedHashMap<String, String>()
        var confirmationCode: String? = null
        var resetCode: String? = null
        val devices = HashSet<String>()
        /** jti of the access tokens that still count; GlobalSignOut empties it. */
        val liveAccessTokens = HashSet<String>()
    }

    private class SrpSession(val username: String, val a: BigInteger, val b: BigInteger, val secretB: BigInteger)

    private class CognitoError(val type: String, message: String) : Exception(message)

    private val region = userPoolId.substringBefore('_')
    private val poolName = userPoolId.substringAfter('_')
    private val random = SecureRandom()
    private val gson = Gson()
    /** HMAC key of the JWTs this pool issues. */
    private val tokenKey = ByteArray(32).also { random.nextBytes(it) }

    private val users = HashMap<String, User>()
    /** By the SECRET_BLOCK handed out with the PASSWORD_VERIFIER challenge. */
    private val srpSessions = HashMap<String, SrpSession>()
    private val refreshTokens = HashMap<String, String>()
    private val lastCodes = HashMap<String, String>()

    private var server: HttpsServer? = null
    private var certificate: X509Certificate? = null

    val port: Int get() = server!!.address.port

    @Synchronized
    fun addUser(email: String, password: String, confirmed: Boolean = true) {
        val salt = BigInteger(1, ByteArray(16).also { random.nextBytes(it) })
        val user = User(email, salt, verifier(email, password, salt), confirmed)
        user.attributes["sub"] = UUID.randomUUID().toString()
        user.attributes["email"] = email
        user.attributes["email_verified"] = confirmed.toString()
        users[email] = user
    }

    /** The last code this pool "sent" to the user (sign-up confirmation or password reset), null if none. */
    @Synchronized
    fun lastCode(user: String): String? = lastCodes[user]

    /** The code this pool "sent" last, to whichever user; null if none. */
    @Volatile
    var lastSentCode: String? = null
        private set

    /** The user name of a valid (signed, unexpired, not signed out) access token of this pool, else null. */
    @Synchronized
    fun accessTokenUser(token: String): String? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val expected = Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(tokenKey, "${parts[0]}.${parts[1]}".toByteArray()))
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[2].toByteArray())) return null
        val claims = try {
            gson.fromJson(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8), JsonObject::class.java)
        } catch (e: Exception) {
            return null
        }
        if (claims.get("token_use")?.asString != "access") return null
        if (claims.get("exp").asLong * 1000 <= System.currentTimeMillis()) return null
        val user = users[claims.get("username").asString] ?: return null
        return if (claims.get("jti").asString in user.liveAccessTokens) user.username else null
    }

    fun start(): CognitoStandIn {
        AndroidKeyStoreStandIn.install()
        val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val cert = selfSignedCertificate(keyPair)
        certificate = cert
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setKeyEntry("stand-in", keyPair.private, CharArray(0), arrayOf(cert))
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, CharArray(0)) }.keyManagers
        val serverContext = tlsContext().apply { init(keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0).apply {
            httpsConfigurator = HttpsConfigurator(serverContext)
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        trust(cert)
        // The SDK reads the override file when its regions are (re)loaded: from then on cognito-idp of the pool's
        // region is this server.
        val regionsFile = File.createTempFile("cognito-stand-in-regions", ".xml").apply { deleteOnExit() }
        regionsFile.writeText(regionsXml("${InetAddress.getLoopbackAddress().hostAddress}:$port"))
        System.setProperty(REGIONS_OVERRIDE_PROPERTY, regionsFile.path)
        RegionUtils.init()
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        certificate?.let { trusted.remove(it) }
        System.clearProperty(REGIONS_OVERRIDE_PROPERTY)
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        var status = 200
        val answer: JsonObject = try {
            val target = exchange.requestHeaders.getFirst("X-Amz-Target") ?: throw CognitoError("UnknownOperationException", "Missing X-Amz-Target")
            val body = gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()
            synchronized(this) {
                when (target.removePrefix("AWSCognitoIdentityProviderService.")) {
                    "InitiateAuth" -> initiateAuth(body)
                    "RespondToAuthChallenge" -> respondToAuthChallenge(body)
                    "ConfirmDevice" -> confirmDevice(body)
                    "GlobalSignOut" -> globalSignOut(body)
                    "ForgotPassword" -> forgotPassword(body)
                    "ConfirmForgotPassword" -> confirmForgotPassword(body)
                    "ChangePassword" -> changePassword(body)
                    "GetUser" -> getUser(body)
                    "SignUp" -> signUp(body)
                    "ConfirmSignUp" -> confirmSignUp(body)
                    "ResendConfirmationCode" -> resendConfirmationCode(body)
                    else -> throw CognitoError("UnknownOperationException", "Unknown operation $target")
                }
            }
        } catch (e: CognitoError) {
            status = 400
            error(e.type, e.message)
        } catch (e: Exception) {
            status = 500
            error("InternalErrorException", e.toString())
        }
        try {
            val bytes = answer.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/x-amz-json-1.1")
            exchange.responseHeaders.add("x-amzn-RequestId", UUID.randomUUID().toString())
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun error(type: String, message: String?) = JsonObject().apply {
        addProperty("__type", type)
        addProperty("message", message)
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.required(name: String): String =
        string(name) ?: throw CognitoError("InvalidParameterException", "Missing required parameter $name")

    private fun JsonObject.map(name: String): JsonObject = get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    private fun checkClient(body: JsonObject) {
        val id = body.required("ClientId")
        if (id != clientId) throw CognitoError("ResourceNotFoundException", "User pool client $id does not exist.")
    }

    private fun checkSecretHash(username: String, secretHash: String?) {
        if (clientSecret == null) return
        val expected = Base64.getEncoder().encodeToString(hmac(clientSecret.toByteArray(), (username + clientId).toByteArray()))
        if (secretHash == null || !MessageDigest.isEqual(expected.toByteArray(), secretHash.toByteArray())) {
            throw CognitoError("NotAuthorizedException", "Unable to verify secret hash for client $clientId")
        }
    }

    private fun user(username: String): User = users[username] ?: throw CognitoError("UserNotFoundException", "User does not exist.")

    private fun accessUser(body: JsonObject): User {
        val name = accessTokenUser(body.required("AccessToken")) ?: throw CognitoError("NotAuthorizedException", "Invalid Access Token")
        return user(name)
    }

    // ---- sign-in ----

    private fun initiateAuth(body: JsonObject): JsonObject {
        checkClient(body)
        val parameters = body.map("AuthParameters")
        return when (val flow = body.required("AuthFlow")) {
            "USER_SRP_AUTH" -> {
                val username = parameters.required("USERNAME")
                val user = user(username)
                checkSecretHash(username, parameters.string("SECRET_HASH"))
                val a = BigInteger(parameters.required("SRP_A"), 16)
                if (a.mod(N) == BigInteger.ZERO) throw CognitoError("InvalidParameterException", "SRP_A must not be zero")
                var secretB: BigInteger
                var b: BigInteger
                do {
                    secretB = BigInteger(1024, random).mod(N)
                    b = K.multiply(user.verifier).add(G.modPow(secretB, N)).mod(N)
                } while (b == BigInteger.ZERO)
                val secretBlock = Base64.getEncoder().encodeToString(ByteArray(64).also { random.nextBytes(it) })
                srpSessions[secretBlock] = SrpSession(username, a, b, secretB)
                JsonObject().apply {
                    addProperty("ChallengeName", "PASSWORD_VERIFIER")
                    add("ChallengeParameters", JsonObject().apply {
                        addProperty("SALT", user.salt.toString(16))
                        addProperty("SECRET_BLOCK", secretBlock)
                        addProperty("SRP_B", b.toString(16))
                        addProperty("USERNAME", username)
                        addProperty("USER_ID_FOR_SRP", username)
                    })
                }
            }
            "REFRESH_TOKEN_AUTH", "REFRESH_TOKEN" -> {
                // A refresh token here stays valid until GlobalSignOut and is accepted without
                // SECRET_HASH. Cognito, unlike this stub, expires refresh tokens after the app
                // client's refresh token validity and requires SECRET_HASH for this flow when the
                // client has a secret.
                val username = refreshTokens[parameters.required("REFRESH_TOKEN")]
                    ?: throw CognitoError("NotAuthorizedException", "Invalid Refresh Token")
                JsonObject().apply {
                    add("ChallengeParameters", JsonObject())
                    add("AuthenticationResult", authenticationResult(user(username), withRefreshToken = false, newDevice = false))
                }
            }
            else -> throw CognitoError("InvalidParameterException", "Unsupported AuthFlow $flow")
        }
    }

    private fun respondToAuthChallenge(body: JsonObject): JsonObject {
        checkClient(body)
        val challenge = body.required("ChallengeName")
        if (challenge != "PASSWORD_VERIFIER") throw CognitoError("InvalidParameterException", "Unsupported challenge $challenge")
        val responses = body.map("ChallengeResponses")
        val secretBlock = responses.required("PASSWORD_CLAIM_SECRET_BLOCK")
        val session = srpSessions.remove(secretBlock) ?: throw CognitoError("NotAuthorizedException", "Invalid session for the user.")
        val username = responses.required("USERNAME")
        if (username != session.username) throw CognitoError("NotAuthorizedException", "Invalid session for the user.")
        checkSecretHash(username, responses.string("SECRET_HASH"))
        val user = user(username)
        // Server side of SRP-6a: S = (A * v^u)^b, the same S the client derives as (B - k*g^x)^(a + u*x).
        val u = BigInteger(1, sha256(session.a.toByteArray(), session.b.toByteArray()))
        val s = session.a.multiply(user.verifier.modPow(u, N)).mod(N).modPow(session.secretB, N)
        val key = hkdf(s.toByteArray(), u.toByteArray(), "Caldera Derived Key".toByteArray(), 16)
        val expected = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            update(poolName.toByteArray())
            update(username.toByteArray())
            update(Base64.getDecoder().decode(secretBlock))
            doFinal(responses.required("TIMESTAMP").toByteArray())
        }
        val signature = try {
            Base64.getDecoder().decode(responses.required("PASSWORD_CLAIM_SIGNATURE"))
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
        if (!MessageDigest.isEqual(expected, signature)) throw CognitoError("NotAuthorizedException", "Incorrect username or password.")
        if (!user.confirmed) throw CognitoError("UserNotConfirmedException", "User is not confirmed.")
        val deviceKey = responses.string("DEVICE_KEY")
        return JsonObject().apply {
            add("ChallengeParameters", JsonObject())
            add("AuthenticationResult", authenticationResult(user, withRefreshToken = true, newDevice = deviceKey == null || deviceKey !in user.devices))
        }
    }

    /** Tokens for [user]; a device not known yet gets NewDeviceMetadata, which the SDK answers by ConfirmDevice. */
    private fun authenticationResult(user: User, withRefreshToken: Boolean, newDevice: Boolean) = JsonObject().apply {
        val now = System.currentTimeMillis() / 1000
        val jti = UUID.randomUUID().toString()
        user.liveAccessTokens += jti
        val issuer = "https://cognito-idp.$region.amazonaws.com/$userPoolId"
        addProperty("AccessToken", jwt(JsonObject().apply {
            addProperty("sub", user.attributes["sub"])
            addProperty("iss", issuer)
            addProperty("client_id", clientId)
            addProperty("token_use", "access")
            addProperty("scope", "aws.cognito.signin.user.admin")
            addProperty("auth_time", now)
            addProperty("iat", now)
            addProperty("exp", now + TOKEN_VALIDITY_S)
            addProperty("jti", jti)
            addProperty("username", user.username)
        }))
        addProperty("IdToken", jwt(JsonObject().apply {
            addProperty("sub", user.attributes["sub"])
            addProperty("iss", issuer)
            addProperty("aud", clientId)
            addProperty("token_use", "id")
            addProperty("auth_time", now)
            addProperty("iat", now)
            addProperty("exp", now + TOKEN_VALIDITY_S)
            addProperty("cognito:username", user.username)
            addProperty("email", user.attributes["email"])
            addProperty("email_verified", user.attributes["email_verified"] == "true")
        }))
        if (withRefreshToken) {
            val refreshToken = UUID.randomUUID().toString()
            refreshTokens[refreshToken] = user.username
            addProperty("RefreshToken", refreshToken)
        }
        addProperty("ExpiresIn", TOKEN_VALIDITY_S)
        addProperty("TokenType", "Bearer")
        if (newDevice) {
            val deviceKey = "${region}_${UUID.randomUUID()}"
            user.devices += deviceKey
            add("NewDeviceMetadata", JsonObject().apply {
                addProperty("DeviceKey", deviceKey)
                addProperty("DeviceGroupKey", "-" + UUID.randomUUID().toString().take(8))
            })
        }
    }

    private fun confirmDevice(body: JsonObject): JsonObject {
        val user = accessUser(body)
        // ConfirmDevice here only checks that the key was issued to this user. It ignores
        // DeviceSecretVerifierConfig and DeviceName, which Cognito stores. It also always answers
        // UserConfirmationNecessary false, whereas Cognito answers true when the pool makes users
        // opt in to remembering devices.
        if (body.required("DeviceKey") !in user.devices) throw CognitoError("ResourceNotFoundException", "Device does not exist.")
        return JsonObject().apply { addProperty("UserConfirmationNecessary", false) }
    }

    private fun globalSignOut(body: JsonObject): JsonObject {
        val user = accessUser(body)
        user.liveAccessTokens.clear()
        refreshTokens.values.removeAll { it == user.username }
        return JsonObject()
    }

    // ---- passwords ----

    private fun forgotPassword(body: JsonObject): JsonObject {
        checkClient(body)
        val username = body.required("Username")
        val user = users[username] ?: throw CognitoError("UserNotFoundException", "Username/client id combination not found.")
        checkSecretHash(username, body.string("SecretHash"))
        if (!user.confirmed) {
            throw CognitoError("InvalidParameterException", "Cannot reset password for the user as there is no registered/verified email or phone_number")
        }
        user.resetCode = newCode(user)
        return codeDelivery(user)
    }

    private fun confirmForgotPassword(body: JsonObject): JsonObject {
        checkClient(body)
        val username = body.required("Username")
        val user = users[username] ?: throw CognitoError("UserNotFoundException", "Username/client id combination not found.")
        checkSecretHash(username, body.string("SecretHash"))
        // Reset codes here never expire and may be tried any number of times. Cognito's codes
        // expire, and it refuses further tries after too many wrong ones.
        if (user.resetCode == null || body.required("ConfirmationCode") != user.resetCode) {
            throw CognitoError("CodeMismatchException", "Invalid verification code provided, please try again.")
        }
        user.resetCode = null
        setPassword(user, body.required("Password"))
        return JsonObject()
    }

    private fun changePassword(body: JsonObject): JsonObject {
        val user = accessUser(body)
        if (verifier(user.username, body.required("PreviousPassword"), user.salt) != user.verifier) {
            throw CognitoError("NotAuthorizedException", "Incorrect username or password.")
        }
        setPassword(user, body.required("ProposedPassword"))
        return JsonObject()
    }

    /**
     * This stub applies no password policy, so SignUp, ConfirmForgotPassword and ChangePassword
     * accept any password. Cognito throws InvalidPasswordException when a password breaks the
     * pool's policy.
     */
    private fun setPassword(user: User, password: String) {
        user.salt = BigInteger(1, ByteArray(16).also { random.nextBytes(it) })
        user.verifier = verifier(user.username, password, user.salt)
    }

    // ---- user ----

    private fun getUser(body: JsonObject): JsonObject {
        val user = accessUser(body)
        return JsonObject().apply {
            addProperty("Username", user.username)
            add("UserAttributes", attributes(user))
            add("MFAOptions", JsonArray())
        }
    }

    private fun attributes(user: User) = JsonArray().apply {
        user.attributes.forEach { (name, value) -> add(JsonObject().apply { addProperty("Name", name); addProperty("Value", value) }) }
    }

    private fun signUp(body: JsonObject): JsonObject {
        checkClient(body)
        val username = body.required("Username")
        if (users.containsKey(username)) throw CognitoError("UsernameExistsException", "User already exists")
        checkSecretHash(username, body.string("SecretHash"))
        addUser(username, body.required("Password"), confirmed = false)
        val user = user(username)
        // Attributes are stored as sent, with no check against a schema. Cognito rejects
        // attributes that the pool does not define.
        body.get("UserAttributes")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
            val attribute = it.asJsonObject
            user.attributes[attribute.required("Name")] = attribute.required("Value")
        }
        user.confirmationCode = newCode(user)
        return codeDelivery(user).apply {
            addProperty("UserConfirmed", false)
            addProperty("UserSub", user.attributes["sub"])
        }
    }

    private fun confirmSignUp(body: JsonObject): JsonObject {
        checkClient(body)
        val username = body.required("Username")
        val user = user(username)
        checkSecretHash(username, body.string("SecretHash"))
        if (user.confirmed) throw CognitoError("NotAuthorizedException", "User cannot be confirmed. Current status is CONFIRMED")
        // Sign-up codes here never expire and may be tried any number of times, unlike Cognito's,
        // which expire.
        if (body.required("ConfirmationCode") != user.confirmationCode) {
            throw CognitoError("CodeMismatchException", "Invalid verification code provided, please try again.")
        }
        user.confirmed = true
        user.confirmationCode = null
        user.attributes["email_verified"] = "true"
        return JsonObject()
    }

    private fun resendConfirmationCode(body: JsonObject): JsonObject {
        checkClient(body)
        val username = body.required("Username")
        val user = user(username)
        checkSecretHash(username, body.string("SecretHash"))
        if (user.confirmed) throw CognitoError("InvalidParameterException", "User is already confirmed.")
        user.confirmationCode = newCode(user)
        return codeDelivery(user)
    }

    private fun newCode(user: User): String {
        val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
        lastCodes[user.username] = code
        lastSentCode = code
        return code
    }

    private fun codeDelivery(user: User) = JsonObject().apply {
        val email = user.attributes["email"] ?: user.username
        add("CodeDeliveryDetails", JsonObject().apply {
            addProperty("Destination", email.take(1) + "***@" + email.substringAfter('@', "***"))
            addProperty("DeliveryMedium", "EMAIL")
            addProperty("AttributeName", "email")
        })
    }

    // ---- SRP, HKDF, JWT ----

    /** v = g^x with x = H(salt | H(poolName | username | ":" | password)). */
    private fun verifier(username: String, password: String, salt: BigInteger): BigInteger {
        val userIdHash = sha256("$poolName$username:$password".toByteArray())
        val x = BigInteger(1, sha256(salt.toByteArray(), userIdHash))
        return G.modPow(x, N)
    }

    private fun jwt(claims: JsonObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // Tokens here are signed with HS256 and a random key that lives only as long as this
        // object, so only accessTokenUser can verify them. Cognito signs with RS256 keys published
        // in the pool's JWKS, so these tokens fail any verifier that checks them against that key
        // set.
        val header = encoder.encodeToString("""{"kid":"cognito-stand-in","alg":"HS256"}""".toByteArray())
        val payload = encoder.encodeToString(claims.toString().toByteArray())
        return "$header.$payload.${encoder.encodeToString(hmac(tokenKey, "$header.$payload".toByteArray()))}"
    }

    private fun regionsXml(endpoint: String) = buildString {
        append("<XmlFile><Regions>")
        for (r in Regions.values().map { it.getName() }.distinct()) {
            append("<Region><Name>").append(r).append("</Name><Domain>")
            append(if (r.startsWith("cn-")) "amazonaws.com.cn" else "amazonaws.com").append("</Domain>")
            if (r == region) {
                append("<Endpoint><ServiceName>cognito-idp</ServiceName><Http>false</Http><Https>true</Https><Hostname>")
                append(endpoint).append("</Hostname></Endpoint>")
            }
            append("</Region>")
        }
        append("</Regions></XmlFile>")
    }

    // ---- TLS ----

    /** A self-signed certificate for the loopback address (subjectAltName iPAddress), DER built by hand. */
    private fun selfSignedCertificate(keyPair: KeyPair): X509Certificate {
        val ecdsaWithSha256 = der(0x30, der(0x06, bytes(0x2A, 0x86, 0x48, 0xCE, 0x3D, 0x04, 0x03, 0x02)))
        val loopback = InetAddress.getLoopbackAddress()
        val name = der(0x30, der(0x31, der(0x30, der(0x06, bytes(0x55, 0x04, 0x03)), der(0x0C, loopback.hostAddress.toByteArray()))))
        val time = SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        val validity = der(0x30, der(0x17, time.format(Date(now - 3_600_000)).toByteArray()), der(0x17, time.format(Date(now + 86_400_000L * 30)).toByteArray()))
        val subjectAltName = der(0x30, der(0x06, bytes(0x55, 0x1D, 0x11)), der(0x04, der(0x30, der(0x87, loopback.address))))
        val tbs = der(
            0x30,
            der(0xA0, der(0x02, bytes(2))),
            der(0x02, BigInteger(63, random).add(BigInteger.ONE).toByteArray()),
            ecdsaWithSha256, name, validity, name,
            keyPair.public.encoded,
            der(0xA3, der(0x30, subjectAltName)),
        )
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keyPair.private)
            update(tbs)
            sign()
        }
        val encoded = der(0x30, tbs, ecdsaWithSha256, der(0x03, bytes(0), signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(encoded.inputStream()) as X509Certificate
    }

    companion object {
        /** The system property by which aws-android-sdk-core's RegionUtils reads a regions file. */
        const val REGIONS_OVERRIDE_PROPERTY = "com.amazonaws.regions.RegionUtils.fileOverride"
        private const val TOKEN_VALIDITY_S = 3600L

        private val N = BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF",
            16,
        )
        private val G = BigInteger.valueOf(2)
        private val K = BigInteger(1, sha256(N.toByteArray(), G.toByteArray()))

        /** Certificates of running stand-ins, trusted besides the platform's by HttpsURLConnection's default factory. */
        private val trusted = CopyOnWriteArraySet<X509Certificate>()

        private fun trust(certificate: X509Certificate) {
            trusted += certificate
            val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()
            val trustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = platform.checkClientTrusted(chain, authType)
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    if (chain.isNotEmpty() && chain[0] in trusted) return
                    platform.checkServerTrusted(chain, authType)
                }
                override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers
            }
            val factory: SSLSocketFactory = tlsContext().apply { init(null, arrayOf(trustManager), null) }.socketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
        }

        /**
         * TLS of the provider in force: under Robolectric that is Conscrypt, put first (the JDK's SunJSSE then fails,
         * as its EC groups are set up through Conscrypt's AlgorithmParameters).
         */
        private fun tlsContext(): SSLContext = SSLContext.getInstance("TLS")

        private fun sha256(vararg parts: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").run {
            parts.forEach { update(it) }
            digest()
        }

        private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

        /** RFC 5869 HKDF with HMAC-SHA256, output of at most one block. */
        private fun hkdf(ikm: ByteArray, salt: ByteArray, info: ByteArray, length: Int): ByteArray {
            val prk = hmac(salt, ikm)
            return hmac(prk, info + 1.toByte()).copyOf(length)
        }

        private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

        private fun der(tag: Int, vararg parts: ByteArray): ByteArray {
            val body = parts.fold(ByteArray(0)) { all, part -> all + part }
            val length = when {
                body.size < 0x80 -> bytes(body.size)
                body.size < 0x100 -> bytes(0x81, body.size)
                else -> bytes(0x82, body.size shr 8, body.size and 0xFF)
            }
            return bytes(tag) + length + body
        }
    }
}
