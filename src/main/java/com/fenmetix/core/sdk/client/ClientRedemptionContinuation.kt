package com.fenmetix.core.sdk.client

import com.fenmetix.core.sdk.common.model.Entitlement
import com.fenmetix.core.sdk.common.model.Message

/**
 * cancel is inherited by every stage below, so a redemption can be aborted at any of them.
 */
interface ClientRedemptionContinuation {

    fun cancel()

    /**
     * Handed to ClientRedemptionHandler.request; the handler ends the step with proceed or cancel.
     */
    interface RequestContinuation : ClientRedemptionContinuation {
        /**
         * Continue after the Redemption Request.
         * The Client will select entitlements by specifying a list of offered entitlements.
         * @param offeredEntitlements the entitlements to offer
         */
        fun proceed(offeredEntitlements: List<Entitlement>)
    }

    interface ReceivedMessageContinuation : ClientRedemptionContinuation {
        /**
         * Reply to the received Message.
         * @param message to be replied with
         */
        fun reply(message: Message)
    }

    interface AttemptContinuation : ClientRedemptionContinuation {
        /**
         * try to connect to this peer
         */
        fun connect()
    }
}
