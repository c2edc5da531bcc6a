/*
 * Renders OpeningHours as localized text: an HTML listing joined with "<br>", plus the date and
 * weekday-range labels that OpeningHours.today also uses. Month and weekday labels are looked up
 * with keys built from lowercased enum names, so each one needs a matching localization entry.
 */
package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.Weekdays
import com.fenmetix.kmm.system.domain.model.OpeningHours.Entry
import com.fenmetix.kmm.system.utils.Localization
import com.fenmetix.kmm.system.utils.time.Clock
import com.fenmetix.kmm.system.utils.time.SystemClock
import kotlinx.datetime.LocalDate

class OpeningHoursFormatter(private val localization: Localization, private val clock: Clock = SystemClock()) {

    fun formatToHtmlString(openingHours: OpeningHours, isEvent: Boolean? = null): HtmlString {
        // Event mode lists every entry regardless of validity: Always entries first, labelled as
        // all-year, then Limited entries sorted by start date with their date range.
        val openingHoursString = if(isEvent == true) {
            val stringBuilder = StringBuilder()
            val limited = mutableListOf<Entry.Limited>()
            openingHours.entries.forEach { entry ->
                when(entry) {
                    is Entry.Always -> stringBuilder.appendItem(
                        formatter = this,
                        datesString = localization.localize("openingHours_allYear"),
                        entry = entry
                    )
                    is Entry.Limited -> limited += entry
                }
            }

            limited.sortedBy { it.validFrom }.forEach {
                stringBuilder.appendItem(
                    formatter = this,
                    datesString = formatDates(it.validFrom, it.validTo),
                    entry = it
                )
            }

            stringBuilder.toString()
        } else {

            // Outside event mode, only entries valid on the clock's date are listed, one per line.
            openingHours.entries.filter { it.isValid(clock) }
                .joinToString("<br>") {
                    "${formatWeekdays(it.weekdays)} ${it.openCloseString}"
                }
        }
        // The break is added only after non-empty hours text. Event text already ends in "<br>",
        // so two breaks separate the two parts.
        val additionalInfoString = if (openingHours.additionalInfo != null) {
            val prefix = if(openingHoursString.isNotEmpty()) "<br>" else ""
            prefix + openingHours.additionalInfo
        } else ""
        return HtmlString(openingHoursString + additionalInfoString)
    }

    /**
     * Writes two lines per item: the date label, then the times, with weekdays left out for
     * single-day events.
     */
    private fun StringBuilder.appendItem(formatter: OpeningHoursFormatter, datesString: String, entry: Entry) {
        this.append(datesString)
        this.append("<br>")
        if (entry.isSingleEvent) {
            this.append(entry.openCloseString)
        } else {
            this.append("${formatter.formatWeekdays(entry.weekdays)} ${entry.openCloseString}")
        }
        this.append("<br>")
    }

    fun formatDates(dateStart: LocalDate, dateEnd: LocalDate? = null): String {
        val datesStringBuilder = StringBuilder()
        datesStringBuilder.append(" ${dateStart.dayOfMonth}.")
        datesStringBuilder.append(localization.localize("month_${dateStart.month.name.lowercase()}_short"))
        datesStringBuilder.append(" ${dateStart.year} ")
        // A distinct end date gives "from <start> to <end>". With no end date, or an end equal to
        // the start, the short weekday name and a comma are put in front instead. Month key
        // example: March gives month_march_short.
        if(dateEnd != null && dateStart != dateEnd) {
            datesStringBuilder.insert(0, localization.localize("openingHours_from"))
            datesStringBuilder.append(localization.localize("openingHours_to"))
            datesStringBuilder.append(" ${dateEnd.dayOfMonth}.")
            datesStringBuilder.append(localization.localize("month_${dateEnd.month.name.lowercase()}_short"))
            datesStringBuilder.append(" ${dateEnd.year} ")
        } else {
            datesStringBuilder.insert(0, localization.localize("weekdays_${dateStart.dayOfWeek.name.lowercase()}_short") + ",")
        }
        return datesStringBuilder.toString()
    }

    fun formatWeekdays(weekdays: Set<Weekdays>): String {
        // A run of consecutive weekdays, from start up to an optional end
        data class Entry(val start: Weekdays, var end: Weekdays? = null)

        val entries = mutableListOf<Entry>()
        var lastWeekday: Weekdays? = null
        var currentEntry: Entry? = null

        // Groups the sorted weekdays into runs whose ordinals differ by one. For example, ordinals
        // 0, 1, 2 and 4 give the runs 0 to 2 and 4. No run wraps past the last ordinal.
        weekdays.sortedBy { it.ordinal }
            .forEach { weekday ->
                when {
                    lastWeekday == null -> {
                        currentEntry = Entry(
                            start = weekday
                        )
                        entries += currentEntry!!
                    }
                    weekday.ordinal - lastWeekday!!.ordinal == 1 -> {
                        currentEntry?.end = weekday
                    }
                    else -> {
                        currentEntry = Entry(
                            start = weekday
                        )
                        entries += currentEntry!!
                    }
                }

                lastWeekday = weekday
            }

        // A single-day run shows only its start name. An empty set yields an empty string.
        return entries.joinToString(", ") { entry ->
            localization.localize(entry.start.localizationKeyShort) + (entry.end?.let { " - ${localization.localize(it.localizationKeyShort)}" } ?: "")
        }
    }
}
