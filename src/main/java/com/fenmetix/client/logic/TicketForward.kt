package com.fenmetix.client.logic

import com.fenmetix.utils.logging.getLogger

/**
 * File-level logger tagged with the TicketForward class, private to this file.
 */
private val LOG = getLogger(TicketForward::class.java)
