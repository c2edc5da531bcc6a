/*
 * Serializable request holding a receiver email, an entitlement resource id and an invite flag,
 * each defaulting to null.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class ForwardTicketRequest(
    var receiverEmail: String? = null,
    var entitlementResourceId: String? = null,
    var inviteNonFenmetixUser: Boolean? = null
)
