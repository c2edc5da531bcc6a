/*
 * Serializable reply holding a list of history entries with optional paging counts.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.HistoryDTO
import kotlinx.serialization.Serializable

/**
 * Defaults make each field optional when decoding, so absent paging values stay null.
 */
@Serializable
data class GetHistoryResponse (
    var history: List<HistoryDTO> = emptyList(),
    var size: Int? = null,
    var page: Int? = null,
    var totalSize: Int? = null,

)
