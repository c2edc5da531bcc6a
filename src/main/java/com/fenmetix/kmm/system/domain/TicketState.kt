/*
 * Six ticket lifecycle states; the code defines no transitions between them.
 */
package com.fenmetix.kmm.system.domain

enum class TicketState {
    OBTAINED,
    REFUNDED,
    FORWARDED,
    AWAITING_CONFIRMATION,
    CANCELED,
    FINISHED,
}
