/*
 * Serializable reply holding mobile terminals; a missing list decodes as empty.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class GetMobileTerminalsResponse(var terminals: List<MobileTerminal> = emptyList())
