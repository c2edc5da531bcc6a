/*
 * Serializable unsubscribe result whose successful flag defaults to true when omitted.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class UnsubscribeResponse(
    var successful: Boolean = true,
)
