/*
 * Serializable list of config entries; an omitted field decodes to an empty list rather than null.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.TelvovexConfigDTO
import kotlinx.serialization.Serializable

@Serializable
data class GetTelvovexConfigResponse(
    var configs: List<TelvovexConfigDTO> = emptyList()
)
