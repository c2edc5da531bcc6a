/*
 * Formats an Instant as an ISO year-month-day string in a given time zone.
 */
package com.fenmetix.kmm.system.utils.time

import java.time.format.DateTimeFormatter
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

fun Instant.formatToShortDate(timeZone: TimeZone): String {
    // The zone decides the calendar day, so one instant can give different dates.
    val time = toLocalDateTime(timeZone).toJavaLocalDateTime()
    return DateTimeFormatter.ISO_LOCAL_DATE.format(time)
}
