/*
 * Serializable reply to a ticket forward; status stays null when the payload omits it.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class ForwardTicketResponse(
    var status: Status? = null,
) {
    enum class Status {
        SUCCESS,
        NO_FENMETIX_USER
    }
}
