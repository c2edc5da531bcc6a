package com.fenmetix.client.logic

import com.fenmetix.utils.logging.getLogger

/**
 * File-level logger tagged with the TicketForward class, private to this file.
 */
private val LOG = getLogger(TicketForward::class.java)

/**
 * Ticket forwarding: the requests go through the backend, and the user is asked and told through
 * the forward service. Nothing in the kiosk app drives it yet, so it has no operations.
 */
class TicketForward(
    private val backend: TicketForwardBackend,
    private val forwardService: ForwardService,
)
