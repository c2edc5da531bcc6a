/*
 * Checks, routes and signs TLV-encoded messages exchanged with a peer. Incoming bytes are decoded
 * into a tag map, and the signature under tag 255 is split off. The rest is re-encoded and checked
 * against the public key of an auth token, and the lowest remaining tag picks which of four
 * message types is decoded and handed to a callback. The setters choose which callbacks are
 * registered, and so which types are accepted. `currentAuthToken` is set by the type 1 and 2
 * handshakes or by `setCurrentAuthToken`, and types 3 and 4 can only be verified once it is set.
 * `generateAndAddSignature` builds outgoing messages in the same layout that `analyze` expects.
 */
package com.fenmetix.core.internal.messages.tlv

import com.fenmetix.core.internal.crypto.KeyManager
import com.fenmetix.core.internal.crypto.KeyPairManager
import com.fenmetix.core.internal.logic.DeviceError
import com.fenmetix.core.internal.logic.DeviceException
import com.fenmetix.core.internal.parser.tlv.TlvParser
import com.fenmetix.core.internal.token.AuthToken
import com.fenmetix.core.internal.token.TokenHelper
import com.fenmetix.core.internal.utils.ByteArray
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays

/**
 * `keyManager` supplies the signature algorithm name and this side's signing key, while
 * `serverKey` is the key that every auth and entitlement token must verify against.
 */
class MessageHandler(private val keyManager: KeyManager, private val serverKey: PublicKey) {

    private val LOG: Logger = getLogger(javaClass)
    /**
     * Holds the peer's token after a type 1 or 2 message passes token verification, and supplies
     * the public key used to verify later type 3 and 4 messages; it is assigned before that same
     * message's signature is checked.
     */
    private var currentAuthToken: AuthToken? = null
    private var initMessageCallback: InitMessageCallback? = null
    private var initReplayMessageCallback: InitReplayMessageCallback? = null
    private var payloadMessageCallback: PayloadMessageCallback? = null
    private var redeemMessageCallback: RedeemMessageCallback? = null

    /**
     * Clears every other callback, so after this call only type 1 messages are accepted; it
     * returns this handler so calls can be chained.
     */
    fun setInitMessageCallback(callback: InitMessageCallback): MessageHandler {
        initMessageCallback = callback
        initReplayMessageCallback = null
        payloadMessageCallback = null
        redeemMessageCallback = null
        return this
    }

    fun setInitReplayMessageCallback(callback: InitReplayMessageCallback): MessageHandler {
        initMessageCallback = null
        initReplayMessageCallback = callback
        payloadMessageCallback = null
        redeemMessageCallback = null
        return this
    }

    /**
     * Clears only the two init callbacks and leaves `redeemMessageCallback` as it is, so payload
     * and redeem messages can both be accepted at once.
     */
    fun setPayloadMessageCallback(callback: PayloadMessageCallback): MessageHandler {
        initMessageCallback = null
        initReplayMessageCallback = null
        payloadMessageCallback = callback
        return this
    }

    /**
     * Like `setPayloadMessageCallback`, this keeps any payload callback already set.
     */
    fun setRedeemMessageCallback(callback: RedeemMessageCallback): MessageHandler {
        initMessageCallback = null
        initReplayMessageCallback = null
        redeemMessageCallback = callback
        return this
    }

    /**
     * check if full message was received
     *
     * @param byteArray the message
     * @return if message is complete
     */
    fun checkMessageComplete(byteArray: ByteArray): Boolean {
        // A complete message decodes to exactly two entries: one message-type tag plus the
        // signature tag. Any decode failure, such as a truncated buffer, is reported as incomplete
        // rather than thrown.
        return try {
            val map = TlvParser.getInstance().decodeMap(byteArray)
            // tag 255 holds the signature
            map.containsKey(255L) && map.size == 2
        } catch (e: Exception) {
            false
        }
    }

    /**
     * analyze the entire message
     *
     * @param byteArray entire message
     */
    fun analyze(byteArray: ByteArray) {
        LOG.debug("analyze message, " + byteArray.toArray().size + " bytes")
        val map = TlvParser.getInstance().decodeMap(byteArray)
        // If tag 255 is absent, `signature` is null, and `verifyMessage` then returns false, which
        // surfaces as WRONG_SIGNATURE for types 1 to 4.
        val signature = map.remove(255L)

        // Verification only succeeds if encoding the map without tag 255 gives back the exact
        // bytes that were signed, which `generateAndAddSignature` signs before it inserts the tag.
        val dataWithoutSignature = TlvParser.getInstance().encodeMap(map)

        // The lowest remaining tag selects the type, and `toByte` keeps only the low 8 bits, so a
        // tag of 257 is handled as type 1.
        val type = map.firstKey().toByte()
        when (type.toInt()) {
            1 -> {

                if (initMessageCallback == null) {
                    LOG.warn("Unexpected message received: INIT_MESSAGE")
                    throw MessageException("Unexpected message received: INIT_MESSAGE", MessageErrorType.UNEXPECTED_MESSAGE)
                }

                // Types 1 and 2 are decoded before any signature check, because the key to verify
                // with comes from the token inside the message.
                val message = TlvParser.getInstance().decode(dataWithoutSignature, InitMessage::class.java)

                val kioskAuthToken = message.kioskAuthToken
                try {
                    // The TokenHelper is built around the server key, so the kiosk token must
                    // carry a valid server signature.
                    if (!TokenHelper(KeyPairManager(serverKey, keyManager.algorithm)).verifyToken(kioskAuthToken)) {
                        LOG.warn("The provided Authtoken from client was invalid")
                        throw MessageException("The provided Authtoken from client was invalid", MessageErrorType.INVALID_AUTH_TOKEN)
                    }

                    currentAuthToken = kioskAuthToken

                    // The message signature is checked with the public key carried in the token
                    // that was just verified; a null token throws at `!!`.
                    if (!verifyMessage(dataWithoutSignature, signature, kioskAuthToken!!.publicKey)) {
                        LOG.warn("Wrong message signature")
                        throw MessageException("Wrong signature found", MessageErrorType.WRONG_SIGNATURE)
                    }
                    // The callback runs only after both the token and the message signature have
                    // passed.
                    initMessageCallback!!.received(message)
                    LOG.debug("message received: INIT_MESSAGE")
                } catch (e: InvalidKeyException) {
                    LOG.error("Error while creating signature: " + e.message)
                    throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
                } catch (e: NoSuchAlgorithmException) {
                    LOG.error("Error while creating signature: " + e.message)
                    throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
                } catch (e: SignatureException) {
                    LOG.error("Error while creating signature: " + e.message)
                    throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
                }
            }
            2 -> {
                if (initReplayMessageCallback == null) {
                    LOG.warn("Unexpected message received: INIT_REPLY_MESSAGE")
                    throw MessageException("Unexpected message received: INIT_REPLY_MESSAGE", MessageErrorType.UNEXPECTED_MESSAGE)
                }

                // INIT_REPLY follows the same token-then-signature order as type 1, and then also
                // checks the entitlement tokens.
                val message = TlvParser.getInstance().decode(dataWithoutSignature, InitReplyMessage::class.java)

                val clientAuthToken = message.clientAuthToken

                try {
                    val tokenHelper = TokenHelper(KeyPairManager(serverKey, keyManager.algorithm))
                    if (!tokenHelper.verifyToken(clientAuthToken)) {
                        LOG.warn("Unexpected message received: INIT_REPLY_MESSAGE")
                        throw MessageException("The provided Authtoken from client was invalid", MessageErrorType.INVALID_AUTH_TOKEN)
                    }
                    currentAuthToken = clientAuthToken

                    if (!verifyMessage(dataWithoutSignature, signature, clientAuthToken!!.publicKey)) {
                        LOG.warn("Wrong message signature")
                        throw MessageException("Wrong signature found", MessageErrorType.WRONG_SIGNATURE)
                    }

                    // Each entitlement token must verify against the server key and carry the id
                    // of the auth token just accepted; an empty list passes without checks.
                    for (entitlementToken in message.entitlementTokenList) {
                        if (!tokenHelper.verifyToken(entitlementToken) || entitlementToken.authTokenId != currentAuthToken!!.id) {
                            LOG.warn("Unexpected message received: INIT_REPLY_MESSAGE")
                            throw MessageException("The provided EntitlemnetToken from client was invalid (Entitlement-AuthTokenId: "
                                    + entitlementToken.authTokenId + ", AuthTokenId: " + currentAuthToken!!.id + ")", MessageErrorType.INVALID_ENTITLEMENT_TOKEN)
                        }
                    }

                    LOG.debug("message received: INIT_REPLY_MESSAGE")
                    // Unlike type 1, the debug line is logged before the callback runs.
                    initReplayMessageCallback!!.received(message)
                } catch (e: InvalidKeyException) {
                    LOG.error("Error while creating signature: " + e.message)
                    throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
                } catch (e: NoSuchAlgorithmException) {
                    LOG.error("Error while creating signature: " + e.message)
                    throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
                } catch (e: SignatureException) {
                    LOG.error("Error while creating signature: " + e.message)
                    throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
                }
            }

            3 -> {
                if (payloadMessageCallback == null) {
                    LOG.warn("Unexpected message received: PAYLOAD_MESSAGE")
                    throw MessageException("Unexpected message received: PAYLOAD_MESSAGE", MessageErrorType.UNEXPECTED_MESSAGE)
                }

                // Types 3 and 4 carry no token of their own, so they depend on a token stored
                // earlier by a handshake message or by `setCurrentAuthToken`.
                if (currentAuthToken == null) {
                    LOG.warn("No AuthToken provided, authentication is needed first")
                    throw MessageException("No AuthToken provided, authentication is needed first", MessageErrorType.NO_AUTH_TOKEN_PROVIDED)
                }

                // Here the signature is checked before decoding, so a forged payload is never
                // decoded or passed on.
                if (!verifyMessage(dataWithoutSignature, signature, currentAuthToken!!.publicKey)) {
                    LOG.warn("Wrong message signature")
                    throw MessageException("Wrong signature found", MessageErrorType.WRONG_SIGNATURE)
                }

                val message = TlvParser.getInstance().decode(dataWithoutSignature, PayloadMessage::class.java)

                LOG.debug("message received: PAYLOAD_MESSAGE")
                payloadMessageCallback!!.received(message)
            }

            // Redeem messages are handled exactly like payload messages: a stored token is
            // required, and they are verified against its key before decoding.
            4 -> {
                if (redeemMessageCallback == null) {
                    LOG.warn("Unexpected message received: REDEEM_MESSAGE")
                    throw MessageException("Unexpected message received: REDEEM_MESSAGE", MessageErrorType.UNEXPECTED_MESSAGE)
                }

                if (currentAuthToken == null) {
                    LOG.warn("No AuthToken provided, authentication is needed first")
                    throw MessageException("No AuthToken provided, authentication is needed first", MessageErrorType.NO_AUTH_TOKEN_PROVIDED)
                }

                if (!verifyMessage(dataWithoutSignature, signature, currentAuthToken!!.publicKey)) {
                    LOG.warn("Wrong message signature")
                    throw MessageException("Wrong signature found", MessageErrorType.WRONG_SIGNATURE)
                }

                val message = TlvParser.getInstance().decode(dataWithoutSignature, RedeemMessage::class.java)

                LOG.debug("message received: REDEEM_MESSAGE")
                redeemMessageCallback!!.received(message)
            }
            else -> {
                LOG.warn("No Message found in data")
                throw MessageException("No Message found in data", MessageErrorType.NO_MESSAGE_FOUND)
            }
        }
    }

    /**
     * Afterwards every message type is rejected as unexpected and types 3 and 4 have no key, until
     * a setter or `setCurrentAuthToken` is called again.
     */
    fun reset() {
        currentAuthToken = null
        initMessageCallback = null
        initReplayMessageCallback = null
        payloadMessageCallback = null
        redeemMessageCallback = null
    }

    /**
     * verifies a signature and message with public key
     *
     * @param message   message
     * @param signature signature
     * @param publicKey public key
     * @return [Boolean]: correct signature?
     */
    fun verifyMessage(message: ByteArray?, signature: ByteArray?, publicKey: kotlin.ByteArray?): Boolean {
        LOG.debug("verifyMessage: " + Arrays.toString(publicKey))
        // Any null argument returns false instead of throwing, which callers treat as a wrong
        // signature.
        if (signature != null && message != null && publicKey != null) {
            try {
                // The key bytes must be an X.509 SubjectPublicKeyInfo encoding of an EC key; any
                // other encoding raises InvalidKeySpecException, which is wrapped as a device
                // error.
                val key = KeyFactory.getInstance("EC")
                        .generatePublic(X509EncodedKeySpec(publicKey))

                // The algorithm name comes from `keyManager`, so both peers must sign with the
                // same algorithm for verification to succeed.
                val sig = Signature.getInstance(keyManager.algorithm)
                sig.initVerify(key)
                sig.update(message.toArray())
                // A malformed signature encoding can raise SignatureException instead of returning
                // false, and that is rethrown as CRYPTO_ERROR.
                return sig.verify(signature.toArray())
            } catch (e: NoSuchAlgorithmException) {
                LOG.error("Error while verifying signature: " + e.message)
                throw DeviceException("Error while verifying signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
            } catch (e: InvalidKeyException) {
                LOG.error("Error while verifying signature: " + e.message)
                throw DeviceException("Error while verifying signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
            } catch (e: SignatureException) {
                LOG.error("Error while verifying signature: " + e.message)
                throw DeviceException("Error while verifying signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
            } catch (e: InvalidKeySpecException) {
                LOG.error("Error while verifying signature: " + e.message)
                throw DeviceException("Error while verifying signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
            }

        }
        return false
    }

    /**
     * Signs the input bytes exactly as given, then decodes them, stores the signature under tag
     * 255 and re-encodes, replacing any signature already present. The input should be the encoded
     * message without a signature tag, so that `analyze` on the other side can rebuild the same
     * bytes.
     */
    fun generateAndAddSignature(byteArray: ByteArray): ByteArray {
        try {
            val asn1Sig = keyManager.createSignature(byteArray.toArray())
            LOG.debug("generateAndAddSignature: " + Arrays.toString(asn1Sig))
            // This check of the new signature against the handler's own public key is only logged
            // and does not affect the result.
            LOG.debug("generateAndAddSignature: " + verifyMessage(byteArray, ByteSlice.of(asn1Sig), keyManager.publicKey.encoded))

            val map = TlvParser.getInstance().decodeMap(byteArray)

            map[255L] = ByteSlice.of(asn1Sig)

            return TlvParser.getInstance().encodeMap(map)
        } catch (e: Exception) {
            LOG.error("Error while creating signature: " + e.message)
            throw DeviceException("Error while creating signature: " + e.message, DeviceError.CRYPTO_ERROR, e)
        }

    }

    /**
     * Lets a caller that already holds a peer token accept type 3 and 4 messages without a
     * handshake through this handler.
     */
    fun setCurrentAuthToken(token: AuthToken) {
        this.currentAuthToken = token
    }

    /**
     * Returns 12 random bytes, using a new SecureRandom instance on each call.
     */
    fun generateNonce(): kotlin.ByteArray {
        val nonce = kotlin.ByteArray(12)
        SecureRandom().nextBytes(nonce)
        return nonce
    }

    /**
     * As an inner class, each instance keeps a reference to its handler; `errorType` lets callers
     * tell rejection reasons apart without parsing the message text.
     */
    inner class MessageException : RuntimeException {

        val errorType: MessageErrorType

        constructor(msg: String, errorType: MessageErrorType) : super(msg) {
            this.errorType = errorType
        }

        /**
         * With this constructor, the enum constant's name becomes the exception message.
         */
        constructor(errorType: MessageErrorType, cause: Exception) : super(errorType.name, cause) {
            this.errorType = errorType
        }
    }

    enum class MessageErrorType {
        UNEXPECTED_MESSAGE,
        NO_MESSAGE_FOUND,
        WRONG_SIGNATURE,
        INVALID_AUTH_TOKEN,
        INVALID_ENTITLEMENT_TOKEN,
        NO_AUTH_TOKEN_PROVIDED
    }

    /**
     * Each callback is invoked synchronously inside `analyze`, only after the checks for its
     * message type pass; anything it throws leaves `analyze` to that method's caller.
     */
    interface InitMessageCallback {
        fun received(initMessage: InitMessage)
    }

    interface InitReplayMessageCallback {
        fun received(initReplayMessage: InitReplyMessage)
    }

    interface PayloadMessageCallback {
        fun received(payloadMessage: PayloadMessage)
    }

    interface RedeemMessageCallback {
        fun received(redeemMessage: RedeemMessage)
    }
}
