/*
 * Fetches a single ticket. Api extends this, and HttpCalls implements it as a login-only call.
 */
package com.fenmetix.kmm.apps.component.backend

import com.fenmetix.kmm.system.domain.TicketDTO
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest

interface GetTicketApi {
    suspend fun getTicket(request: GetTicketRequest): Api.Result<TicketDTO>
}
