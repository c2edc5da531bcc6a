/*
 * Declares how epoch timestamps or a LocalDate become short date, date-time and time strings.
 */
package com.fenmetix.kmm.system.utils

import kotlinx.datetime.LocalDate

interface DateFormatter {
    fun formatToShortDate(timestamp: Long): String
    fun formatToShortDate(localDate: LocalDate): String
    fun formatToShortDateTime(timestamp: Long): String
    fun formatToShortTime(timestamp: Long): String
}
