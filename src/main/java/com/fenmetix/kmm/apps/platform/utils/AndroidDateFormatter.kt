/*
 * Formats epoch-millisecond timestamps and kotlinx LocalDate values as short, locale-dependent
 * strings. The timestamp overloads use java.text.DateFormat with the default locale and time zone.
 * The LocalDate overload goes through java.time, where no time zone applies.
 */
package com.fenmetix.kmm.apps.platform.utils

import com.fenmetix.kmm.system.utils.DateFormatter
import java.text.DateFormat
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import kotlinx.datetime.LocalDate
import kotlinx.datetime.toJavaLocalDate

object AndroidDateFormatter : DateFormatter {
    override fun formatToShortDateTime(timestamp: Long): String {
        // A new DateFormat is built on each call, so no instance is shared between calls.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
            Date(
                timestamp
            )
        )
    }

    override fun formatToShortDate(timestamp: Long): String {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(Date(timestamp))
    }

    override fun formatToShortDate(localDate: LocalDate): String {
        return localDate.toJavaLocalDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))
    }

    override fun formatToShortTime(timestamp: Long): String {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(timestamp))
    }
}
