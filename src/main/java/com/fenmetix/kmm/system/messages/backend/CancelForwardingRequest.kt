/*
 * Serializable message for cancelling forwarding; its purchase resource id defaults to null when
 * omitted.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class CancelForwardingRequest(
    var purchaseResourceId:String? = null
)
