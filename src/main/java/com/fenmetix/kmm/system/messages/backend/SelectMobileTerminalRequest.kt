package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

/**
 * Request naming the mobile terminal to select.
 */
@Serializable
data class SelectMobileTerminalRequest(
    var resourceId: String? = null
)
