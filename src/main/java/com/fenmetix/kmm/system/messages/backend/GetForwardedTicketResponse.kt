/*
 * Serializable list of forwarded tickets; an omitted field decodes to an empty list, not null.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.ForwardedTicketDTO
import kotlinx.serialization.Serializable

@Serializable
data class GetForwardedTicketResponse(
    var forwardedTickets: List<ForwardedTicketDTO> = emptyList()
)
