/*
 * Serializable backend reply holding feratel cards, which default to an empty list.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.FeratelCardDTO
import kotlinx.serialization.Serializable

@Serializable
data class AppConfigResponse(
    var feratelCards: List<FeratelCardDTO> = mutableListOf()
)
