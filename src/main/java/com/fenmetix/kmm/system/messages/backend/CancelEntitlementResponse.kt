/*
 * Serializable cancellation result whose successful flag defaults to true when not set.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class CancelEntitlementResponse(
    var successful:Boolean = true
)
