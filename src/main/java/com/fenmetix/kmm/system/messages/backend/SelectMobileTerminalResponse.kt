/*
 * Serializable reply; its success flag defaults to true when unset.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class SelectMobileTerminalResponse(
    var successful: Boolean = true
)
