/*
 * Holds start and end timestamps in milliseconds and a reservation id, all defaulting to 0.
 */
package com.fenmetix.app.shop.sdk.model

data class Reservation (
    var startTimestampMs: Long = 0,
    var endTimestampMs: Long = 0,
    var reservationId: Long = 0
)
