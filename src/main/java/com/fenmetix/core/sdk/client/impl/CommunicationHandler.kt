/*
 * Runs the client side of an entitlement redemption over a device connection, between the
 * communication layer, a MessageHandler that parses and signs protocol messages, and a
 * ClientRedemptionHandler that makes the business decisions. Advertisements go to an
 * AdvertisementHandler, and raw messages go to the MessageHandler, which calls back here for init,
 * payload and redeem messages. An init triggers a redemption request, and a signed reply carries
 * the chosen entitlement tokens and a fresh client nonce. Payload messages are relayed both ways,
 * and a redeem message checks that nonce, records transactions and reports the result. All steps
 * share the mutable currentSession, and reset re-arms the handler for a new init message.
 */
package com.fenmetix.core.sdk.client.impl

import com.fenmetix.core.internal.CoreError
import com.fenmetix.core.internal.crypto.DeviceKeyManager
import com.fenmetix.core.internal.crypto.KeyManager
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.DeviceError
import com.fenmetix.core.internal.logic.DeviceException
import com.fenmetix.core.internal.logic.RedemptionResult
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.core.internal.logic.kiosk.TLVAdvertismentData
import com.fenmetix.core.internal.messages.tlv.EntitlementFilter
import com.fenmetix.core.internal.messages.tlv.InitMessage
import com.fenmetix.core.internal.messages.tlv.InitReplyMessage
import com.fenmetix.core.internal.messages.tlv.MessageHandler
import com.fenmetix.core.internal.messages.tlv.PayloadMessage
import com.fenmetix.core.internal.messages.tlv.RedeemMessage
import com.fenmetix.core.internal.parser.tlv.TlvParser
import com.fenmetix.core.internal.token.AuthToken
import com.fenmetix.core.internal.token.EntitlementToken
import com.fenmetix.core.internal.token.TokenHelper
import com.fenmetix.core.internal.utils.ByteArray
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.core.internal.utils.LogLevel
import com.fenmetix.core.internal.utils.LoggerFactory
import com.fenmetix.core.sdk.android.common.impl.ResourceManager
import com.fenmetix.core.sdk.client.ClientRedemptionContinuation
import com.fenmetix.core.sdk.client.ClientRedemptionHandler
import com.fenmetix.core.sdk.client.RedemptionRequest
import com.fenmetix.core.sdk.common.model.Entitlement
import com.fenmetix.core.sdk.common.model.EntitlementFlag
import com.fenmetix.core.sdk.common.model.EntitlementResource
import com.fenmetix.core.sdk.common.model.Message
import com.fenmetix.core.sdk.common.model.MessageResource
import com.fenmetix.core.sdk.common.model.TransactionResource
import java.util.ArrayList
import java.util.Collections
import java.util.Date

internal class CommunicationHandler(
    private val clientRedemptionHandler: ClientRedemptionHandler,
    keyManager: DeviceKeyManager,
    private val resourceManager: ResourceManager,
) : ClientCommunicationInterface.CommunicationCallback,
    MessageHandler.InitMessageCallback,
    MessageHandler.PayloadMessageCallback,
    MessageHandler.RedeemMessageCallback {

    companion object {
        private val LOG = LoggerFactory.getLogger(CommunicationHandler::class.java)
    }

    /**
     * Only the init callback is registered here, so an init message must come first; payload and
     * redeem callbacks are added once an init has been answered.
     */
    private val messageHandler = MessageHandler(keyManager as KeyManager, keyManager.getServerPublicKey())
        .apply { setInitMessageCallback(this@CommunicationHandler) }
    /**
     * The lookup function lets the advertisement handler query redeemable entitlements, and the
     * lambda reports connection attempts when advertising times out.
     */
    private val advertisementHandler = AdvertisementHandler(::getRedeemableEntitlementsForAppId) { onAdvertisementTimout() }
    /**
     * This is replaced on connection state 2 and on a Bluetooth-disabled error; reset does not
     * replace it, so its fields stay until then.
     */
    private var currentSession = CommunicationSession()
    private val tokenHelper = TokenHelper(keyManager as KeyManager)

    private inner class CommunicationSession {
        internal var continuation: ClientCommunicationInterface.CommunicationContinuation? = null
        internal var entitlementTokens: Map<EntitlementResource, EntitlementToken>? = null
        // Set once a redeem message arrives, so a later disconnection does not report a
        // DISCONNECTED result on top of the real one.
        internal var finished: Boolean = false
        // Generated for the init reply and compared with the nonce echoed in the redeem message.
        internal var clientNonce: ByteArray? = null
        internal var kioskAuthToken: AuthToken? = null
        // These are the entitlements actually sent in the init reply, and they are the ones
        // charged when the kiosk reports success.
        internal var offeredEntitlements: List<EntitlementResource>? = null
    }

    /**
     * Advertisement received method, to handle the advertisement in the [AdvertisementHandler]
     */
    override fun advertismentReceived(
        advertisementDataMap: Map<TLVAdvertismentData.TAG, TLVAdvertismentData>,
        rssi: Int,
        deviceId: String,
        continuation: ClientCommunicationInterface.ConnectionContinuation
    ) {
        LOG.debug("Advertisement received")
        // The connection continuation is wrapped so the redemption handler can decide to connect
        // or cancel.
        advertisementHandler.handle(
            Advertisement(advertisementDataMap, rssi, deviceId, makeAttemptContinuationFrom(continuation)))
        // Reported after every advertisement, so the handler sees the updated attempts.
        clientRedemptionHandler.connectionAttempts(advertisementHandler.connectionAttempts)
    }

    /**
     * Updates the current connection state for this redemption to the provided handler.
     */
    override fun updateConnectionState(state: Int) {
        LOG.debug("updateConnectionState")
        // Only states 0 and 2 change local state; every state is still forwarded below.
        when (state) {
            0 -> {
                // Skipped when a redeem message already finished the session, so only an
                // unfinished redemption ends as DISCONNECTED.
                if (!currentSession.finished) {
                    clientRedemptionHandler.after(RedemptionResult(RedemptionStatus.DISCONNECTED, null, null))
                }
                reset()
            }
            // A new session starts with empty fields, and the previous session's continuation is
            // dropped without being cancelled.
            2 -> currentSession = CommunicationSession()
        }
        // Forwarded after any DISCONNECTED result, so the handler sees the result before the state
        // change.
        clientRedemptionHandler.connectionUpdate(state)
    }

    /**
     * Call back when an init message is successful received and parsed and converted to entitlementFilter.
     * The entitlements are filter in the [ResourceManager.getEntitlementTokenMap].
     */
    override fun received(initMessage: InitMessage) {
        LOG.debug("received initMessage")
        // Kept for the redeem step, which detokenizes it into the device reported in the result.
        currentSession.kioskAuthToken = initMessage.kioskAuthToken
        // Building the request also fills currentSession.entitlementTokens, which proceed filters
        // below.
        clientRedemptionHandler.request(initMessageToRedemptionRequest(initMessage), object : ClientRedemptionContinuation.RequestContinuation {
            override fun proceed(offeredEntitlements: List<Entitlement>) {
                // create reply
                val replyMessage = InitReplyMessage()
                replyMessage.clientAuthToken = resourceManager.getAuthTokenAndRenew()
                replyMessage.kioskNonce = initMessage.kioskNonce
                currentSession.clientNonce = ByteSlice.of(messageHandler.generateNonce())
                replyMessage.clientNonce = currentSession.clientNonce
                replyMessage.timestamp = Date().time

                // Keeps only the tokens whose entitlement the client chose; if the token query
                // failed, this stays null.
                val filteredTokens = currentSession.entitlementTokens?.filterKeys { entitlement -> offeredEntitlements.contains(entitlement) }

                // The kiosk's own entitlement filter from the init message narrows the client's
                // choice further.
                val entitlementMap = ResourceManager.applyFilter(initMessage.entitlementFilter, filteredTokens)

                replyMessage.entitlementTokenList = entitlementMap.values.toList()
                // Only the entitlements that survive both filters are recorded, so success charges
                // just these.
                currentSession.offeredEntitlements = entitlementMap.keys.toList()

                // marshall message
                val initReply = TlvParser.getInstance().encode(replyMessage)

                // apply signature
                val signedInitReply = messageHandler.generateAndAddSignature(initReply)

                // Registered only now, after an init has been answered, so payload and redeem
                // messages are handled only within an answered session.
                messageHandler.setPayloadMessageCallback(this@CommunicationHandler)
                messageHandler.setRedeemMessageCallback(this@CommunicationHandler)

                // Sent through the continuation stored by the latest messageReceived call; with
                // none stored, nothing is sent.
                currentSession.continuation?.reply(signedInitReply)
            }

            override fun cancel() {
                reset()
            }
        })
    }

    /**
     * Messages received callback.
     */
    override fun messageReceived(
        message: ByteArray,
        continuation: ClientCommunicationInterface.CommunicationContinuation
    ): Boolean {
        // Stored before analysis so that replies made from the callbacks use the continuation of
        // the latest message.
        currentSession.continuation = continuation
        LOG.debug("Communication Callback messageReceived")
        try {
            // An incomplete message is not analyzed, and false is returned to the communication
            // layer.
            if (!messageHandler.checkMessageComplete(message)) {
                LOG.debug("CheckMessageComplete: false ")
                return false
            }

            messageHandler.analyze(message)
            return true
        } catch (e: MessageHandler.MessageException) {
            LOG.debug("MessageHandler exception: ${e.message}")
            clientRedemptionHandler.onError(FenmetixException(e))
            reset()
            return false
        }
    }

    /**
     * In case of new payload message this callback is called to parse the
     * message and forward the content to the business logic layer.
     */
    override fun received(payloadMessage: PayloadMessage) {
        LOG.debug("received payloadMessage")

        // The received application data is turned into a MessageResource for the business layer,
        // whose reply is encoded and signed like the init reply.
        clientRedemptionHandler.receivedMessage(MessageResource().apply { setValue(payloadMessage.applicationData.toArray()) },
            object : ClientRedemptionContinuation.ReceivedMessageContinuation {
                override fun reply(message: Message) {
                    // Create Payload message here
                    val payloadMessage = PayloadMessage().apply { applicationData = message.value }
                    // marshall message
                    val payloadMessageReply = TlvParser.getInstance().encode(payloadMessage)
                    // apply signature
                    val signedPayloadMessageReply = messageHandler.generateAndAddSignature(payloadMessageReply)
                    currentSession.continuation?.reply(signedPayloadMessageReply)
                }

                override fun cancel() {
                    reset()
                }
            })
    }

    /**
     * Error callback of the communication layer. A disabled bluetooth only starts a new session,
     * other errors end the redemption as failed.
     */
    override fun onError(error: CoreError?) {
        LOG.debug("Communication Callback onError: ${error?.message ?: "exception NA"}")
        // A null error skips both branches and only resets, without reporting a result.
        if (error != null) {
            // With Bluetooth disabled, a fresh session starts without reporting FAIL and without
            // cancelling the pending continuation.
            if (error.errorCode == DeviceError.BLUETOOTH_DISABLED.errorCode()) {
                messageHandler.reset()
                messageHandler.setInitMessageCallback(this@CommunicationHandler)
                currentSession = CommunicationSession()
                return
            } else {
                clientRedemptionHandler.after(RedemptionResult(RedemptionStatus.FAIL, null, null))
            }
        }
        reset()
    }

    /**
     * Final method in the process - parsing the last message from the Kiosk and reporting the [RedemptionResult]
     */
    override fun received(redeemMessage: RedeemMessage) {
        LOG.debug("received redeemMessage")
        // Set before the nonce check, so even a failed check suppresses the later DISCONNECTED
        // result.
        currentSession.finished = true
        // A nonce that differs from the one sent in the init reply is reported as an error with
        // TIMEOUT code, and no RedemptionResult is sent.
        if (redeemMessage.clientNonce != currentSession.clientNonce) {
            clientRedemptionHandler.onError(FenmetixException(DeviceException("Kiosk authentication failed",
                DeviceError.TIMEOUT)))
        } else {
            val device = tokenHelper.detokenizeAuthToken(currentSession.kioskAuthToken)

            if (redeemMessage.redemptionStatus == RedemptionStatus.SUCCESS) {
                // Update Datastorage
                for (resource in currentSession.offeredEntitlements!!) {
                    resource.transactionList.add(TransactionResource().apply {
                        applicationId = resource.applicationId
                        entitlementResourceId = resource.resourceId
                        redemptionDate = System.currentTimeMillis()
                    })
                }
                // The modified entitlements are written back so the recorded redemptions persist.
                resourceManager.updateLocalEntitlements(currentSession.offeredEntitlements)
            }

            // The result carries the kiosk's status, an empty list and the device decoded from the
            // kiosk auth token.
            val result = RedemptionResult(redeemMessage.redemptionStatus, Collections.emptyList(), device)
            clientRedemptionHandler.after(result)
        }

        // Runs after both the mismatch and the normal path.
        reset()
    }

    /**
     * On advertisement timeout, the current connection attempts are forwarded to the handler.
     */
    fun onAdvertisementTimout() {
        // Reports the attempts gathered until the timeout.
        clientRedemptionHandler.connectionAttempts(advertisementHandler.connectionAttempts)
    }

    /**
     * Returns the redeemable entitlements for the given application id, or all entitlements if no id is given.
     */
    fun getRedeemableEntitlementsForAppId(appId: Int?): List<Entitlement> {
        // A lookup error is logged and yields an empty list instead of being thrown.
        return try {
            if (appId != null) {
                // For appId 7, the filter is INDIVIDUAL with service id 7L, and entitlements
                // flagged NOT_REDEEMABLE are dropped; the null branch below applies no such flag
                // check.
                val entitlementMap = resourceManager.getEntitlementTokenMap(
                    EntitlementFilter(EntitlementFilter.ServiceIdFilterType.INDIVIDUAL, appId.toLong(), null, 0)).filter { !it.key.flags.contains(EntitlementFlag.NOT_REDEEMABLE) }
                LOG.debug("Entitlements found for application Id. # ${entitlementMap.size}")
                ArrayList(entitlementMap.keys)
            } else {
                resourceManager.getAllEntitlementResources()
            }
        } catch (e: FenmetixException) {
            LOG.log(LogLevel.ERROR, "Error while accessing resource manager", e)
            emptyList()
        }
    }

    /**
     * Adapts the connection continuation so the redemption handler's connect and cancel go
     * straight to it.
     */
    private fun makeAttemptContinuationFrom(continuation: ClientCommunicationInterface.ConnectionContinuation): ClientRedemptionContinuation.AttemptContinuation {
        return object : ClientRedemptionContinuation.AttemptContinuation {
            override fun connect() {
                continuation.connect()
            }

            override fun cancel() {
                continuation.cancel()
            }
        }
    }

    /**
     * Resets the communication: cancels the pending continuation, resets the [messageHandler] and registers for init messages again
     */
    private fun reset() {
        // Session fields are left as they are; only the next state 2 or Bluetooth-disabled error
        // replaces them.
        LOG.debug("reset")
        currentSession.continuation?.cancel()
        messageHandler.reset()
        messageHandler.setInitMessageCallback(this@CommunicationHandler)
    }

    private fun initMessageToRedemptionRequest(initMessage: InitMessage): RedemptionRequest {
        // Cleared first so that a failed query leaves null rather than a previous init's tokens.
        currentSession.entitlementTokens = null
        try {
            currentSession.entitlementTokens = resourceManager.getEntitlementTokenMap(initMessage.entitlementFilter).filter { !it.key.flags.contains(EntitlementFlag.NOT_REDEEMABLE) }
        } catch (e: FenmetixException) {
            LOG.log(LogLevel.ERROR, "Error querying entitlements", e)
        }
        // The request offers an unmodifiable copy of the entitlement keys, which is empty when the
        // query failed, together with the detokenized kiosk auth token.
        return RedemptionRequest(
            initMessage.entitlementFilter, Collections.unmodifiableList(ArrayList(currentSession.entitlementTokens?.keys.orEmpty())), tokenHelper.detokenizeAuthToken(initMessage.kioskAuthToken)
        )
    }
}
