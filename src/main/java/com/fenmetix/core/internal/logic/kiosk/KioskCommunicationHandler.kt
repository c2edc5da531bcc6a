/*
 * Runs the kiosk side of one redemption exchange with a client device, using a signed message
 * protocol over the reader interface. The constructor publishes advertisement data and enables
 * reader mode. When a device connects, it gets a signed init message and a watchdog starts. Each
 * complete incoming message stops the watchdog and is analyzed, and the MessageHandler dispatches
 * it to the received(...) callbacks. The init reply is filtered, checked with the backend and
 * offered to the kiosk redemption handler together with a continuation, which can exchange payload
 * messages, redeem or cancel. Every path ends in redemptionProcessFinished, which sends the redeem
 * status, resets the handler and session, and informs listeners after a delay.
 */
package com.fenmetix.core.internal.logic.kiosk

import com.fenmetix.core.internal.CoreError
import com.fenmetix.core.internal.crypto.DeviceKeyManager
import com.fenmetix.core.internal.logic.FenmetixBackend
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.DeviceError
import com.fenmetix.core.internal.logic.DeviceException
import com.fenmetix.core.internal.logic.RedemptionResult
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.core.internal.logic.ResultCallback
import com.fenmetix.core.internal.messages.json.CheckEntitlementRequest
import com.fenmetix.core.internal.messages.json.CheckEntitlementResponse
import com.fenmetix.core.internal.messages.json.DeviceChallengeResponseResult
import com.fenmetix.core.internal.messages.json.RedeemEntitlementRequest
import com.fenmetix.core.internal.messages.json.RedeemEntitlementResponse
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
import com.fenmetix.core.internal.token.TokenTlvConverter
import com.fenmetix.core.internal.token.TransactionToken
import com.fenmetix.core.internal.utils.ByteArray
import com.fenmetix.core.internal.utils.ByteSlice
import com.fenmetix.core.internal.utils.Watchdog
import com.fenmetix.core.sdk.common.model.Device
import com.fenmetix.core.sdk.common.model.DeviceResource
import com.fenmetix.core.sdk.common.model.Entitlement
import com.fenmetix.core.sdk.common.model.EntitlementFlag
import com.fenmetix.core.sdk.common.model.EntitlementResource
import com.fenmetix.core.sdk.common.model.Message
import com.fenmetix.core.sdk.common.model.MessageResource
import com.fenmetix.core.sdk.common.model.TransactionResource
import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Acts both as the communication callback that the reader interface drives and as the init and
 * payload callback for the message handler, so all protocol events come back to this one object.
 */
internal class KioskCommunicationHandler(
	private val kioskRedemptionHandler: KioskRedemptionHandler?,
	private val entitlementFilter: EntitlementFilter,
	private val initMessageTimeout: Int,
	keyManager: DeviceKeyManager,
	private val fenmetixBackend: FenmetixBackend,
	internal val resourceManager: KioskResourceManager,
	private val kioskCommInt: KioskCommunicationInterface,
	applicationAdvData: kotlin.ByteArray?
) :
	KioskLogicInterface, KioskCommunicationInterface.CommunicationCallback,
	MessageHandler.InitReplayMessageCallback, MessageHandler.PayloadMessageCallback {
	/**
	 * Holds the data of one connection. redemptionProcessFinished replaces it with a new instance,
	 * so values from a finished exchange do not carry over.
	 */
	internal inner class CommunicationSession {
		/**
		 * Set on every received message and used for all later replies, including the final redeem
		 * message.
		 */
		var continuation: KioskCommunicationInterface.CommunicationContinuation? = null
		var finished = false
		var clientAuthToken: AuthToken? = null
		var clientNonce: ByteArray? = null
		var kioskNonce: ByteArray? = null
		/**
		 * Maps entitlement resources to the client's tokens. It first holds locally detokenized
		 * keys, then either backend resources (on success) or those same keys (on backend error).
		 * Redeem requests look tokens up through this map.
		 */
		var entitlementTokens: MutableMap<EntitlementResource, EntitlementToken> = HashMap()
	}

	private var statusCallback: KioskLogicInterface.StatusCallback? = null
	/**
	 * Stays null until the first finish and is then FINISHED. It is the guard that makes
	 * redemptionProcessFinished take effect once.
	 */
	private var state: State? = null
	/**
	 * At most one watchdog is kept. startWatchdog stops any previous one before creating the next.
	 */
	private var watchdog: Watchdog? = null
	private val messageHandler = MessageHandler(keyManager, keyManager.serverPublicKey)
	private val tokenHelper = TokenHelper(keyManager)
	internal var currentSession: CommunicationSession? = null
	/**
	 * A single instance serves as the continuation for both the entitlement offer and received
	 * payload messages.
	 */
	private val kioskRedemptionContinuation: KioskRedemptionContinuationImpl = KioskRedemptionContinuationImpl()

	init {
		// The init-reply callback is registered here and again after every reset, because
		// messageHandler.reset() runs at the end of each exchange.
		messageHandler.setInitReplayMessageCallback(this)
		currentSession = CommunicationSession()
		// A null application data argument is advertised as an empty array.
		setAdvertisementData(applicationAdvData ?: kotlin.ByteArray(0))
		kioskCommInt.enableReaderMode(this)
	}

	override fun setStatusCallback(statusCallback: KioskLogicInterface.StatusCallback) {
		this.statusCallback = statusCallback
	}

	override fun cancelRedemptionProcess() {
		redemptionProcessFinishedWithState(RedemptionStatus.CANCELED_BY_KIOSK)
	}

	/**
	 * Builds the advertisement as an application-id TLV followed by an application-data TLV. If
	 * the interface rejects it, a warning is logged and construction continues.
	 */
	private fun setAdvertisementData(applicationData: kotlin.ByteArray) {
		val tlvList: MutableList<TLVAdvertismentData?> = ArrayList<TLVAdvertismentData?>()
		if (entitlementFilter != null) {
			tlvList.add(
				TLVAdvertismentData.getApplicationIdTlv(
					entitlementFilter.getApplicationId().toInt()
				)
			)
		}
		tlvList.add(TLVAdvertismentData.getApplicationDataTlv(applicationData))
		try {
			kioskCommInt.setAdvData(tlvList)
		} catch (e: FenmetixException) {
			LOG.warn("Could not set advertisement data: " + e.message)
		}
	}

	/**
	 * The observer ends the exchange with TIMEOUT if the watchdog fires before stopWatchdog or
	 * redemptionProcessFinished stops it.
	 */
	private fun startWatchdog(timeout: Long, name: String) {
		LOG.warn("startWatchdog: $name")
		if (watchdog != null) {
			LOG.debug("Old watchdog still running, will be stopped: " + watchdog!!.name)
			watchdog!!.stop()
			watchdog = null
		}
		watchdog = Watchdog(timeout, name)
		watchdog!!.addTimeoutObserver { timedOutWatchdog ->
			LOG.debug("Watchdog timeout occurred: " + timedOutWatchdog.name)
			redemptionProcessFinishedWithState(RedemptionStatus.TIMEOUT)
		}
		watchdog!!.start()
	}

	private fun stopWatchdog() {
		LOG.debug("stopWatchdog")
		if (watchdog != null) {
			watchdog!!.stop()
			LOG.debug("Watchdog stopped: " + watchdog!!.name)
			watchdog = null
		}
	}

	private fun redemptionProcessFinishedWithState(status: RedemptionStatus) {
		redemptionProcessFinished(status, null, null, null)
	}

	private fun redemptionProcessFinishedWithError(error: CoreError) {
		redemptionProcessFinished(RedemptionStatus.FAIL, null, null, error)
	}

	@Synchronized
	private fun redemptionProcessFinished(
		status: RedemptionStatus,
		transactionTokenList: List<TransactionToken?>?,
		transactionResourceList: List<TransactionResource>?,
		error: CoreError?
	) {
		if (state == State.FINISHED) {
			LOG.debug("redemptionProcessFinished state already FINISHED")
			return
		}
		state = State.FINISHED
		if (watchdog != null) {
			watchdog!!.stop()
			LOG.debug("Watchdog stopped: " + watchdog!!.name)
			watchdog = null
		}

		// get client device data from authtoken
		var clientDevice: DeviceResource? = null
		// The client device is taken from the current session now, because the session is replaced
		// before the delayed task runs.
		if (currentSession != null) {
			clientDevice = tokenHelper.detokenizeAuthToken(currentSession!!.clientAuthToken)
		}

		// send redeem status to client
		if (currentSession != null && currentSession!!.continuation != null) {
			// A redeem message is sent only if a message from the client was received in this
			// session. It echoes the client nonce from the init reply, and transactionTokenList
			// may be null for status-only outcomes.
			LOG.debug("sendRedeemMessage: $status")
			val redeemMessage = RedeemMessage()
			redeemMessage.clientNonce = currentSession!!.clientNonce
			redeemMessage.redemptionStatus = status
			redeemMessage.transactionList = transactionTokenList
			val buffer = TlvParser.getInstance().encode(redeemMessage)
			val signedBuffer = messageHandler.generateAndAddSignature(buffer)
			if (currentSession != null && currentSession!!.continuation != null) {
				currentSession!!.continuation!!.reply(signedBuffer)
			}
			currentSession!!.finished = true
		}

		// disable reader mode after 800ms
		val timer = Timer()
		// Reader mode is disabled and listeners are told only after DISCONNECT_DELAY_TIME (800
		// ms), on the timer thread. A non-null error goes to onError. Otherwise the handler gets a
		// RedemptionResult with an unmodifiable transaction list, or an empty list when none was
		// given.
		timer.schedule(object : TimerTask() {
			override fun run() {
				LOG.debug("reset")

				kioskCommInt.disableReaderMode()

				// set new status
				if (statusCallback != null) {
					statusCallback!!.redemptionFinished(status)
				}

				// inform kiosk application
				if (kioskRedemptionHandler != null) {
					if (error == null) {
						val transactions: List<TransactionResource>
						if (transactionResourceList != null) {
							transactions = Collections.unmodifiableList<TransactionResource>(
								transactionResourceList
							)
						} else {
							transactions = emptyList<TransactionResource>()
						}
						val result =
							RedemptionResult(status, transactions, clientDevice as Device?)
						kioskRedemptionHandler.after(result)
					} else {
						kioskRedemptionHandler.onError(error)
					}
				}
			}
		}, DISCONNECT_DELAY_TIME)

		// reset message handler and create new session
		messageHandler.reset()
		// Reset happens right away rather than in the timer task. The next connection therefore
		// starts with a fresh handler state and session while the notification for this one is
		// still pending.
		messageHandler.setInitReplayMessageCallback(this)
		currentSession = CommunicationSession()
	}

	override fun received(initReplayMessage: InitReplyMessage) {
		LOG.debug("InitReplyMessage received")

		// verify kiosk nonce
		if (initReplayMessage.kioskNonce != currentSession!!.kioskNonce) {
			// The init reply must carry the exact nonce created in getInitMessage for this
			// session. Otherwise the exchange ends with CLIENT_AUTHENTICATION_FAILED before any
			// token is used.
			redemptionProcessFinishedWithState(RedemptionStatus.CLIENT_AUTHENTICATION_FAILED)
			return
		}
		currentSession!!.clientAuthToken = initReplayMessage.clientAuthToken
		currentSession!!.clientNonce = initReplayMessage.clientNonce

		// filter received entitlement tokens
		// remove entitlements: not right applicationId, not redeemable or not right serviceIds
		val filteredTokens: MutableList<EntitlementToken> = ArrayList<EntitlementToken>()
		for (entitlementToken in initReplayMessage.entitlementTokenList!!) {
			var add = true

			// check applicationId
			if (entitlementToken.applicationId.toLong() != entitlementFilter.applicationId) {
				add = false
			}

			// check redeemable
			if (TokenHelper.propertiesFieldToFlags(entitlementToken.properties)
					.contains(EntitlementFlag.NOT_REDEEMABLE)
			) {
				add = false
			}

			// check service id
			if ((entitlementFilter.serviceIds != null) && entitlementFilter.serviceIds.isEmpty() == false
			) {
				if (entitlementFilter.serviceIds.contains(entitlementToken.serviceId.toLong()) == false) {
					add = false
				}
			}
			if (add) {
				filteredTokens.add(entitlementToken)
			}
		}

		// if no entitlements - finish redemption process
		if (filteredTokens.isEmpty()) {
			// With nothing left after filtering, the backend is not contacted.
			redemptionProcessFinishedWithState(RedemptionStatus.NO_ENTITLEMENTS_AVAILABLE)
			return
		}

		// contact fenmetix backend service -> check entitlements
		val request = CheckEntitlementRequest()
		request.setEntries(ArrayList<CheckEntitlementRequest.CheckEntitlementRequestEntry?>())
		for (token in filteredTokens) {
			// use temporary entitlement list, will be swapped with real data later
			currentSession!!.entitlementTokens!!.put(tokenHelper.detokenizeEntitlement(token), token)
			val entry = CheckEntitlementRequest.CheckEntitlementRequestEntry()
			entry.setToken(token!!)
			request.getEntries().add(entry)
		}
		fenmetixBackend.checkEntitlements(request, object :
			ResultCallback<CheckEntitlementResponse> {
			override fun onSuccess(response: CheckEntitlementResponse) {
				// prepare entitlements
				val entitlementList = ArrayList<Entitlement>()
				// The temporary keys are discarded. Entries without a backend resource are
				// skipped, and each resource is paired with the kept token whose id equals the
				// entry's token id. A token the backend returned no resource for therefore has no
				// map entry to redeem through.
				currentSession!!.entitlementTokens!!.clear()
				for (entry in response.getEntries()) {
					val entitlementResource = entry.getEntitlementResource()
					if (entitlementResource == null) {
						continue
					}
					entitlementList.add(entitlementResource)
					for (filteredToken in filteredTokens) {
						if (filteredToken.id == entry.getTokenId()) {
							// add entitlement token for redeem callbacks
							currentSession!!.entitlementTokens!!.put(entitlementResource, filteredToken)
						}
					}
				}
				val clientDevice =
					tokenHelper.detokenizeAuthToken(currentSession!!.clientAuthToken) as Device?
				val result = EntitlementsOffer(entitlementList, clientDevice)
				kioskRedemptionHandler!!.receivedEntitlements(result, kioskRedemptionContinuation)
			}

			override fun onError(e: FenmetixException) {
				LOG.debug("error during check entitlements - " + e.message)
				// send received tokens to kiosk application (without some data)
				val entitlementList: MutableList<EntitlementResource?> = ArrayList<EntitlementResource?>(
					currentSession!!.entitlementTokens!!.keys
				)
				// Falls back to the locally detokenized resources so the kiosk can still choose
				// entitlements. The session map keeps those same keys, so redeem lookups still
				// match.
				val result = EntitlementsOffer(
					java.util.Collections.unmodifiableList<Entitlement?>(entitlementList),
					tokenHelper.detokenizeAuthToken(currentSession!!.clientAuthToken) as Device?
				)
				kioskRedemptionHandler!!.receivedEntitlements(result, kioskRedemptionContinuation)
			}
		})
	}

	override fun received(payloadMessage: PayloadMessage) {
		LOG.debug("PayloadMessage received")
		val message = MessageResource()
		// Reaches this callback only after sendMessage has registered the payload callback. The
		// client's data is passed on with the same continuation so the kiosk can reply or redeem.
		message.setValue(payloadMessage.applicationData!!.toArray())
		kioskRedemptionHandler!!.receivedMessage(message, kioskRedemptionContinuation)
	}

	override fun deviceConnected(continuation: KioskCommunicationInterface.CommunicationContinuation): Boolean {
		// Answers each new connection with a fresh init message, which also restarts the watchdog.
		continuation.reply(getInitMessage())
		return true
	}

	override fun messageReceived(
		message: ByteArray,
		continuation: KioskCommunicationInterface.CommunicationContinuation
	): Boolean {
		// The continuation is stored before parsing, so a finish caused by a parse error can still
		// reply on this connection.
		currentSession!!.continuation = continuation
		try {
			// An incomplete message returns false without analysis, and the watchdog keeps
			// running.
			if (messageHandler.checkMessageComplete(message) == false) {
				return false
			}
			LOG.debug("message received")
			// The watchdog is stopped before analysis because analysis leads into callbacks that
			// may start a new one or finish the exchange.
			stopWatchdog()
			messageHandler.analyze(message)
		} catch (e: MessageHandler.MessageException) {
			LOG.warn("Error parsing received message - $e")
			// Any parse failure ends the exchange as FAIL with a DeviceException of type
			// MESSAGE_ERROR.
			redemptionProcessFinishedWithError(
				DeviceException(
					"Error parsing received message",
					DeviceError.MESSAGE_ERROR,
					e
				)
			)
		}
		return true
	}

	override fun onError(e: CoreError) {
		LOG.warn("communication callback error: $e")
		redemptionProcessFinishedWithError(e)
	}

	private fun getInitMessage(): ByteArray {
		LOG.debug("getInitMessage: initMessageTimeout=$initMessageTimeout")
		val message = InitMessage()
		message.entitlementFilter = entitlementFilter
		message.kioskAuthToken = resourceManager.authTokenAndRenew
		// The nonce is kept in the session so received(InitReplyMessage) can verify the client's
		// reply against it.
		currentSession!!.kioskNonce = ByteSlice.of(messageHandler.generateNonce())
		message.kioskNonce = currentSession!!.kioskNonce
		message.timeout = initMessageTimeout
		message.timestamp = Date().time
		val buffer = TlvParser.getInstance().encode(message)
		val signedBuffer = messageHandler.generateAndAddSignature(buffer)
		// The watchdog gets the same timeout value that is sent to the client.
		startWatchdog(message.timeout.toLong(), "INIT_MESSAGE_SENT")
		return signedBuffer
	}

	private fun redeemActionToRequest(action: RedeemAction): RedeemEntitlementRequest? {
		// Without a client auth token, the exchange ends with DEVICE_COMMUNICATION_ERROR and null
		// is returned, which makes redeem stop.
		if (currentSession!!.clientAuthToken == null) {
			val error: CoreError = DeviceException("Client Authtoken missing", DeviceError.DEVICE_COMMUNICATION_ERROR)
			redemptionProcessFinishedWithError(error)
			return null
		}
		val request = RedeemEntitlementRequest()
		request.timeStamp = Date().time

		// create authentication
		val response = DeviceChallengeResponseResult()
		response.authProtocol = DeviceChallengeResponseResult.AuthProtocol.AUTH_TOKENS
		val tlvConverter = TokenTlvConverter()
		response.clientResponse =
			tlvConverter.encodeAuthToken(currentSession!!.clientAuthToken).toArray()
		response.serverResponse = tlvConverter.encodeAuthToken(resourceManager.getAuthToken()).toArray()
		request.clientResponse = response

		// add single entitlements
		val entries: MutableList<RedeemEntitlementRequest.RedeemEntitlementRequestEntry?> =
			ArrayList<RedeemEntitlementRequest.RedeemEntitlementRequestEntry?>()
		// Each chosen entitlement is mapped back to its token through the session map. An
		// entitlement object not found there yields an entry with a null token.
		for (redeemActionEntry in action.redeemActions) {
			val entry = RedeemEntitlementRequest.RedeemEntitlementRequestEntry()
			if (redeemActionEntry.applicationData != null) {
				entry.applicationData = redeemActionEntry.applicationData!!.toArray()
			}
			entry.entitlementToken = currentSession!!.entitlementTokens!!.get(redeemActionEntry.entitlement)
			entries.add(entry)
		}
		request.entries = entries
		return request
	}

	private enum class State {
		FINISHED
	}

	/**
	 * Implements both continuation types with one object, so the kiosk uses the same sendMessage,
	 * redeem and cancel in either stage.
	 */
	private inner class KioskRedemptionContinuationImpl : KioskRedemptionContinuation.ReceivedMessageContinuation,
		KioskRedemptionContinuation.ReceivedEntitlementsContinuation {
		override fun sendMessage(message: Message) {
			LOG.debug("sendMessage")
			val payloadMessage = PayloadMessage()
			payloadMessage.applicationData = message.value
			payloadMessage.timeout = message.timeout
			val buffer = TlvParser.getInstance().encode(payloadMessage)
			val signedBuffer = messageHandler.generateAndAddSignature(buffer)
			// The payload callback is registered before the reply is sent, so the client's answer
			// is dispatched to received(PayloadMessage).
			messageHandler.setPayloadMessageCallback(this@KioskCommunicationHandler)
			if (currentSession!!.continuation != null) {
				currentSession!!.continuation!!.reply(signedBuffer)
			}
			// Started after the reply, so the wait covers the client's answer to this payload.
			startWatchdog(message.timeout.toLong(), "PAYLOAD_MESSAGE_SENT")
		}

		override fun redeem(action: RedeemAction) {
			LOG.debug("redeem: " + action.redeemActions.size)
			val request: RedeemEntitlementRequest = redeemActionToRequest(action) ?: return
			// The backend's redemption status, not a fixed success value, is what ends the
			// exchange on success.
			fenmetixBackend.redeemEntitlements(request, object : ResultCallback<RedeemEntitlementResponse> {
				override fun onSuccess(response: RedeemEntitlementResponse) {
					LOG.debug("Redemption successful: $response")
					val transactions: MutableList<TransactionResource> = ArrayList<TransactionResource>()
					val tokens: MutableList<TransactionToken?> = ArrayList<TransactionToken?>()

					// entitlementId -> entitlementToken
					val entitlementMap: MutableMap<String?, EntitlementToken> =
						HashMap()
					// The lookup is rekeyed by resource id because transactions refer to
					// entitlements only through entitlementResourceId.
					if (currentSession!!.entitlementTokens != null) {
						for ((key, value) in currentSession!!.entitlementTokens) {
							val entitlementId = key.resourceId
							val entitlementToken = value
							entitlementMap.put(entitlementId, entitlementToken)
						}
					}
					// Produces one transaction resource and one transaction token per response
					// entry. The token carries the client and kiosk auth token ids, the matching
					// entitlement token id when one is found, and the response timestamp.
					for (entry in response.getEntries()) {
						val transaction = entry.transactionResource
						transactions.add(transaction)
						val transactionToken = TransactionToken()
						if (currentSession!!.clientAuthToken != null) {
							transactionToken.clientAuthTokenId = currentSession!!.clientAuthToken!!.id
						}
						if (resourceManager.authToken != null) {
							transactionToken.kioskAuthTokenId =
								resourceManager.authToken.id
						}
						if (entitlementMap.containsKey(transaction!!.entitlementResourceId)) {
							val entitlementToken = entitlementMap[transaction.entitlementResourceId]
							transactionToken.entitlementTokenId = entitlementToken!!.id
						}
						transactionToken.timestamp = response.getTimeStamp()
						tokens.add(transactionToken)
					}
					redemptionProcessFinished(response.getRedemptionStatus(), tokens, transactions, null)
				}

				override fun onError(e: FenmetixException) {
					LOG.debug("Redemption error: $e")
					// A backend failure ends the exchange as FAIL, and the kiosk handler receives
					// the exception through onError.
					redemptionProcessFinishedWithError(e)
				}
			})
		}

		override fun cancel() {
			redemptionProcessFinishedWithState(RedemptionStatus.CANCELED_BY_KIOSK)
		}
	}

	companion object {
		private val LOG: Logger = getLogger(KioskCommunicationHandler::class.java)

		/**
		 * The delay between sending the final redeem message and disabling reader mode and
		 * notifying listeners.
		 */
		private const val DISCONNECT_DELAY_TIME: Long = 800 // milliseconds
	}
}
