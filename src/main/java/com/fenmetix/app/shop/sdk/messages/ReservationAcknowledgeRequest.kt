/*
 * A message carrying the reservation to acknowledge, which may be null.
 */
package com.fenmetix.app.shop.sdk.messages

import com.fenmetix.app.shop.sdk.model.Reservation

data class ReservationAcknowledgeRequest(
    var reservation: Reservation? = null
) : Message()
