/*
 * Converts between epoch milliseconds and LocalDateTime at a fixed +01:00 offset that does not
 * vary with the date.
 */
package com.fenmetix.utils.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

object LocalTimeUtils {

    val CENTRAL_EUROPE_ZONEOFFSET: ZoneOffset = ZoneOffset.of("+01:00")

    fun localDateTimetoMillisCET(dateTime: LocalDateTime): Long {
        // Sub-second parts are dropped, so 1970-01-01T01:00:00.900 gives 0.
        return dateTime.toEpochSecond(CENTRAL_EUROPE_ZONEOFFSET) * 1000L
    }

    fun longToLocalDateTimeCET(l: Long): LocalDateTime {
        val time = LocalDateTime.ofInstant(Instant.ofEpochMilli(l), CENTRAL_EUROPE_ZONEOFFSET)
        return time
    }
}
