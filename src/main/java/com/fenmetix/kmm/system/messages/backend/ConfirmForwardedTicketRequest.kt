/*
 * Serializable request pairing a purchase resource id with a decision; every property defaults to
 * null, so a body lacking either field still decodes.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmForwardedTicketRequest(
    var purchaseResourceId: String? = null,
    var action: Action? = null
) {
    enum class Action {
        CONFIRM,
        REFUSE
    }

    /**
     * Factories fix the action, so callers supply only the purchase resource id.
     */
    companion object {
        fun withConfirm(purchaseResourceId: String): ConfirmForwardedTicketRequest {
            return ConfirmForwardedTicketRequest(purchaseResourceId, Action.CONFIRM)
        }

        fun withRefuse(purchaseResourceId: String): ConfirmForwardedTicketRequest {
            return ConfirmForwardedTicketRequest(purchaseResourceId, Action.REFUSE)
        }
    }
}
