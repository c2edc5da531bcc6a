/*
 * Serializable mobile terminal record; every field has a default, so missing keys decode to null
 * or false.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class MobileTerminal(
    var name: String? = null,
    var assignedPos: String? = null,
    var inUse: Boolean = false,
    var resourceId: String? = null
)
