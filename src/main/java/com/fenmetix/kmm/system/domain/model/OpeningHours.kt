package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.Weekdays
import com.fenmetix.kmm.system.utils.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import java.time.DayOfWeek

/**
 * Each helper reads now() separately in the device's default time zone, so two calls can disagree
 * around midnight.
 */
internal fun Clock.todaysWeekday(): Weekdays = now().toLocalDateTime(TimeZone.currentSystemDefault()).dayOfWeek.toWeekday()

internal fun Clock.localTime(): Time {
    return now().toLocalDateTime(TimeZone.currentSystemDefault()).toTime()
}

internal fun Clock.localDate(): LocalDate {
    return now().toLocalDateTime(TimeZone.currentSystemDefault()).date
}

/**
 * Seconds and smaller units are dropped.
 */
private fun LocalDateTime.toTime(): Time = Time(hour, minute)

internal fun DayOfWeek.toWeekday(): Weekdays = when (this) {
    DayOfWeek.MONDAY -> Weekdays.Monday
    DayOfWeek.TUESDAY -> Weekdays.Tuesday
    DayOfWeek.WEDNESDAY -> Weekdays.Wednesday
    DayOfWeek.THURSDAY -> Weekdays.Thursday
    DayOfWeek.FRIDAY -> Weekdays.Friday
    DayOfWeek.SATURDAY -> Weekdays.Saturday
    DayOfWeek.SUNDAY -> Weekdays.Sunday
    else -> Weekdays.Monday
}
