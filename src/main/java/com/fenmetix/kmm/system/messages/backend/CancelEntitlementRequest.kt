/*
 * Serializable message for cancelling an entitlement; its entitlement resource id defaults to null
 * when omitted.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class CancelEntitlementRequest(
    var entitlementResourceId:String? = null
)
