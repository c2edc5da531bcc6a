/*
 * Declares the suspending backend calls for ticket forwarding. Each of the first three calls takes
 * its request message and returns the matching response: sending a ticket, confirming a forwarded
 * one, and cancelling a forward.
 */
package com.fenmetix.client.logic

import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketResponse
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetForwardedTicketResponse

interface TicketForwardBackend {
    suspend fun forward(request: ForwardTicketRequest): ForwardTicketResponse

    suspend fun confirm(request: ConfirmForwardedTicketRequest): ConfirmForwardedTicketResponse

    suspend fun cancel(request: CancelForwardingRequest): CancelForwardingResponse

    /**
     * Unlike the other calls, this one takes no request, so callers cannot narrow or page the list
     * of forwarded tickets.
     */
    suspend fun getForwardedTickets(): GetForwardedTicketResponse
}
