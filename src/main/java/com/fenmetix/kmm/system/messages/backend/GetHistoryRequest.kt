/*
 * Holds a history query's page size, page number, channel-id filter, ticket-state filter and
 * search text as a serializable data class, with every field nullable and defaulting to null.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.TicketState
import kotlinx.serialization.Serializable

@Serializable
data class GetHistoryRequest(
    var size: Int? = null,
    var page: Int? = null,
    var filterSessionUpdateChannelIds: List<String>? = null,
    var searchString: String? = null,
    var filterState: TicketState? = null,
) {
    /**
     * Replaces the string the data class would generate.
     */
    override fun toString(): String {
        return "GetHistoryRequest(" +
                "size=$size, " +
                "page=$page, " +
                "filterSessionUpdateChannelIds=$filterSessionUpdateChannelIds), " +
                "filterState=$filterState, " +
                "searchString:$searchString"
    }

}
