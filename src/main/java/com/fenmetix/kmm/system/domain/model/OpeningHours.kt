/*
 * Models opening hours as weekly or date-limited entries plus optional free text, and derives the
 * current open state and a short status line for today. All time checks read an injected Clock
 * through the extensions below, converted to the system default time zone. Entry subclasses decide
 * date validity and whether they are a single-day event. OpeningHours combines those results and
 * hands date and weekday formatting to an OpeningHoursFormatter built from the same localization
 * and clock.
 */
package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.Weekdays
import com.fenmetix.kmm.system.utils.Localization
import com.fenmetix.kmm.system.utils.time.Clock
import com.fenmetix.kmm.system.utils.time.SystemClock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable
import java.time.DayOfWeek

/**
 * Weekday, minute-precision time and date all use the system default time zone, so whether an
 * entry counts as open follows the device's zone setting.
 */
internal fun Clock.todaysWeekday(): Weekdays = now().toLocalDateTime(TimeZone.currentSystemDefault()).dayOfWeek.toWeekday()

internal fun Clock.localTime(): Time {
    return now().toLocalDateTime(TimeZone.currentSystemDefault()).toTime()
}

internal fun Clock.localDate(): LocalDate {
    return now().toLocalDateTime(TimeZone.currentSystemDefault()).date
}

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


@Serializable
data class OpeningHours(
    val entries: List<Entry> = emptyList(),
    val additionalInfo : String? = null) {

    /**
     * True when at least one entry is open right now; an empty entry list gives false.
     */
    fun isOpen(clock: Clock = SystemClock()) = entries.any { entry ->
        entry.isOpen(clock)
    }

    fun today(localization: Localization, isEvent : Boolean? = null, clock: Clock = SystemClock()): String? {
        return makeTodayString(clock, localization, isEvent)
    }

    private fun makeTodayString(clock: Clock, localization: Localization, isEvent: Boolean?): String? {
        // Keeps entries that are valid today plus every single-day event, whatever its date. With
        // nothing left the result is null, whereas an event scan that finds nothing returns an
        // empty string.
        val openingHoursToConsider = entries.filter { entry ->
            entry.isValid(clock) || entry.isSingleEvent
        }.ifEmpty { return null }

        if(isEvent == true){
            var currentDate = clock.localDate()
            var nextOpenDayAndEntry: Pair<LocalDate, Entry>? = null

            // Look up to a week ahead for the next day with matching opening hours
            for (i in 0 until 8) {
                // Always matches by weekday alone. Limited without weekdays matches only when the
                // scanned date equals its start date. Limited with weekdays matches by weekday
                // unless it is a single-day event, and its validity is checked only for today, not
                // for the scanned date. Example: today is Friday and the only entry is Always on
                // Monday, so the scan stops at i = 3 with Monday's date.
                val dailyOpeningHours = openingHoursToConsider.find { entry ->
                    when(entry){
                        is Entry.Always -> entry.weekdays.contains(currentDate.dayOfWeek.toWeekday())
                        is Entry.Limited -> {
                            if(entry.weekdays.isEmpty()){
                                entry.validFrom == currentDate
                            }else{
                                !entry.isSingleEvent && entry.weekdays.contains(currentDate.dayOfWeek.toWeekday())
                            }
                        }
                    }
                }

                if (dailyOpeningHours != null) {
                    nextOpenDayAndEntry = Pair(currentDate, dailyOpeningHours)
                    break
                }

                // Move to the next day
                currentDate = currentDate.plus(DatePeriod(days = 1))
            }

            if(nextOpenDayAndEntry == null) {
                // Fallback when no day in the window matched: the single-day event with the
                // earliest start date, which may already lie in the past. The cast holds because
                // only Limited can report a single event.
                val closestSingleEventFromStart = openingHoursToConsider.filter {
                    it.isSingleEvent
                }.sortedBy { event ->
                    (event as Entry.Limited).validFrom
                }.firstOrNull()
                if(closestSingleEventFromStart is Entry.Limited){
                    // The event is shown on its own start date.
                    currentDate = closestSingleEventFromStart.validFrom
                    nextOpenDayAndEntry = Pair(currentDate, closestSingleEventFromStart)
                }
            }

            // Without an end date, formatDates puts the short weekday name in front of the date,
            // and the entry's time string follows directly.
            return nextOpenDayAndEntry?.let { (validFrom, entry) ->
                OpeningHoursFormatter(localization, clock).formatDates(validFrom) + entry.openCloseString
            } ?: ""
        } else {
            // Outside event mode, only entries whose weekdays include today are considered.
            val todaysOpeningHours = openingHoursToConsider.filter { entry ->
                entry.weekdays.contains(clock.todaysWeekday())
            }
            return when {
                todaysOpeningHours.isEmpty() -> localization.localize("openingHours_closed")
                // With one entry, an open place shows the localized "until" text plus its closing
                // time, otherwise "opened" plus its range. Several entries are all joined by the
                // localized "and" without checking which is open now.
                todaysOpeningHours.size == 1 -> {
                    val openingHour = todaysOpeningHours.first()
                    if(openingHour.isOpen(clock)){
                        "${localization.localize("openingHours_until")} ${openingHour.closes}"
                    }else{
                        "${localization.localize("openingHours_opened")} ${openingHour.openCloseString}"
                    }
                }

                else -> {
                    "${localization.localize("openingHours_opened")} ${todaysOpeningHours.joinToString(
                        separator = " ${localization.localize("openingHours_and")} "
                    ) { it.openCloseString }}"
                }
            }
        }
    }

    fun toHtmlString(localization: Localization, clock: Clock = SystemClock(), isEvent: Boolean? = null) = OpeningHoursFormatter(localization, clock).formatToHtmlString(this, isEvent)

    /**
     * Empty only when there are no entries and additionalInfo is null or an empty string.
     */
    fun isEmpty(): Boolean {
        return entries.isEmpty() && additionalInfo.isNullOrEmpty()
    }

    @Serializable
    sealed class Entry{
        abstract fun isValid(clock: Clock = SystemClock()): Boolean
        abstract val weekdays: Set<Weekdays>
        abstract val opens: Time
        abstract val closes: Time
        /**
         * Shows only the opening time when opens equals closes, otherwise "opens-closes".
         */
        val openCloseString get() = if(opens == closes) "$opens" else "$opens-$closes"
        abstract val isSingleEvent : Boolean

        /**
         * Also requires the entry to be valid on today's date and to list today's weekday.
         */
        fun isOpen(clock: Clock): Boolean {
            // The opening minute counts as open, the closing minute as closed. A
            // range with closes before opens, such as one past midnight, never counts as open.
            return  isValid(clock) && weekdays.contains(clock.todaysWeekday()) && clock.localTime().let { time ->
                opens <= time && time < closes
            }
        }

        @Serializable
        class Always(
            override val weekdays: Set<Weekdays>,
            override val opens: Time,
            override val closes: Time) : Entry() {
            override val isSingleEvent: Boolean get() = false
            override fun isValid(clock: Clock): Boolean {
                return true
            }
        }

        @Serializable
        data class Limited(
            val validFrom: LocalDate,
            val validTo: LocalDate,
            override val weekdays: Set<Weekdays>,
            override val opens: Time,
            override val closes: Time
        ): Entry(){
            /**
             * Both bounds are inclusive, so an entry whose validTo is today is valid for the whole
             * day.
             */
            override fun isValid(clock: Clock): Boolean {
                val date = clock.localDate()
                return date >= validFrom && date <= validTo
            }

            override val isSingleEvent: Boolean get() = validFrom == validTo
        }
    }
}
