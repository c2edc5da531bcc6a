package com.fenmetix.client.logic

import com.fenmetix.utils.logging.getLogger

/**
 * File-level logger tagged with the TicketForward class, private to this file.
 */
private val LOG = getLogger(TicketForward::class.java)

/**
 * Ticket forwarding. Nothing in the kiosk app drives it yet, so it has no operations.
 */
class TicketForward
