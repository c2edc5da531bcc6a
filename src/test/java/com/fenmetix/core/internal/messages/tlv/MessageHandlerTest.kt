/*
 * Checks signing and verifying of the kiosk's InitMessage without a device. initMessage builds the
 * message, encodes it with TlvParser and has a MessageHandler holding the kiosk key append a
 * signature. receive feeds the bytes to a second MessageHandler that knows only the server's
 * public key: it returns the message its callback got, or throws a MessageException whose type
 * names the check that failed. Each test instance makes new P-256 keys for the server and the
 * kiosk.
 */
package com.fenmetix.core.internal.messages.tlv

import com.fenmetix.core.internal.crypto.KeyPairManager
import com.fenmetix.core.internal.parser.tlv.TlvParser
import com.fenmetix.core.internal.token.AuthToken
import com.fenmetix.core.internal.token.TokenHelper
import com.fenmetix.core.internal.utils.ByteSlice
import java.security.KeyPair
import java.security.KeyPairGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageHandlerTest {
    private val alg = "SHA256withECDSA"
    private fun keyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val server = keyPair()
    private val kiosk = keyPair()

    /**
     * The token is valid from one minute before to one minute after its creation, carries the
     * device's public key, and is signed by signer.
     */
    private fun authToken(device: KeyPair, signer: KeyPair) = AuthToken().apply {
        id = 7
        issuerId = 1
        notValidBefore = System.currentTimeMillis() - 60_000
        notValidAfter = System.currentTimeMillis() + 60_000
        publicKey = device.public.encoded
        TokenHelper(KeyPairManager(signer, alg)).signToken(this)
    }

    /** The kiosk's signed InitMessage, as KioskCommunicationHandler builds it. */
    private fun initMessage(token: AuthToken): com.fenmetix.core.internal.utils.ByteArray {
        val message = InitMessage()
        message.kioskAuthToken = token
        // The nonce bytes are 0 to 11, so a test can find them in the encoded message.
        message.kioskNonce = ByteSlice.of(ByteArray(12) { it.toByte() })
        message.timeout = 4000
        message.timestamp = 1234L
        return MessageHandler(KeyPairManager(kiosk, alg), server.public).generateAndAddSignature(TlvParser.getInstance().encode(message))
    }

    private fun receive(bytes: com.fenmetix.core.internal.utils.ByteArray): InitMessage? {
        var received: InitMessage? = null
        // The receiver's own key pair is a new one. The check relies on the server's public key,
        // and the kiosk's key comes from the token in the message.
        MessageHandler(KeyPairManager(keyPair(), alg), server.public).setInitMessageCallback(object : MessageHandler.InitMessageCallback {
            override fun received(initMessage: InitMessage) { received = initMessage }
        }).analyze(bytes)
        // Stays null if analyze never calls back.
        return received
    }

    @Test
    fun tokenSignedByServerVerifiesAndSurvivesTlv() {
        val token = authToken(kiosk, server)
        val helper = TokenHelper(KeyPairManager(server.public, alg))
        assertTrue(helper.verifyToken(token))
        val received = receive(initMessage(token))!!
        // The token comes back equal after encoding and parsing.
        assertEquals(token, received.kioskAuthToken)
        assertEquals(4000, received.timeout)
        // Changing a field after signing makes the signature fail.
        token.notValidAfter += 1
        assertFalse(helper.verifyToken(token))
    }

    @Test
    fun tamperedMessageIsRefused() {
        val bytes = initMessage(authToken(kiosk, server)).toArray()
        // Finds the nonce by searching for the bytes 0 to 11 in a row, then alters its sixth byte.
        val nonce = (0 until bytes.size - 12).first { i -> (0 until 12).all { bytes[i + it] == it.toByte() } }
        bytes[nonce + 5] = 99
        val error = runCatching { receive(ByteSlice.of(bytes)) }.exceptionOrNull()
        assertEquals(MessageHandler.MessageErrorType.WRONG_SIGNATURE, (error as MessageHandler.MessageException).errorType)
    }

    @Test
    fun tokenSignedByAnotherKeyIsRefused() {
        // The token is signed by a new key rather than the server's, so the token check fails
        // before the message is accepted.
        val error = runCatching { receive(initMessage(authToken(kiosk, keyPair()))) }.exceptionOrNull()
        assertEquals(MessageHandler.MessageErrorType.INVALID_AUTH_TOKEN, (error as MessageHandler.MessageException).errorType)
    }
}
