package com.fenmetix.core.sdk.client

import com.fenmetix.core.internal.CoreError
import com.fenmetix.core.internal.logic.RedemptionResult
import com.fenmetix.core.sdk.common.model.Message

/**
 * For request, the handler must answer through the given continuation, either proceed or cancel,
 * or the redemption does not move on.
 */
interface ClientRedemptionHandler {

    /**
     * The state codes are plain Ints; no named constants are declared in this interface.
     */
    fun connectionUpdate(state: Int)

    /**
     * Server is asking for an entitlement. The Client needs to select an [Entitlement] by calling [ClientRedemptionContinuation.RequestContinuation.proceed].
     * If no [Entitlement] can or is allowed to be sent, call [ClientRedemptionContinuation.cancel].
     *
     * @param request containing server request information
     * @param redeemContinuation continuation to proceed with or cancel the redemption
     */
    fun request(request: RedemptionRequest, redeemContinuation: ClientRedemptionContinuation.RequestContinuation)

    /**
     * Server returned result of the redemption attempt.
     *
     * @param result result of the redemption attempt
     */
    fun after(result: RedemptionResult)

    /**
     * Custom [Message] received.
     *
     * @param message message used for custom messaging
     * @param continuation continuation to reply with
     */
    fun receivedMessage(message: Message, continuation: ClientRedemptionContinuation.ReceivedMessageContinuation)

    /**
     * Called with the retrieved connection attempts
     *
     * @param attempts the connection attempts
     */
    fun connectionAttempts(attempts: List<ConnectionAttempt>)

    /**
     * Called when an error occurred
     *
     * @param exception to be decided upon
     */
    fun onError(exception: CoreError)
}
