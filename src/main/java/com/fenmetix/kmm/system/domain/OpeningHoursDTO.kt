/*
 * Serializable transfer form of opening hours, which toModel turns into the OpeningHours domain
 * model by parsing the time and date strings and picking a date-limited or unlimited kind for each
 * entry.
 */
package com.fenmetix.kmm.system.domain

import com.fenmetix.kmm.system.domain.model.OpeningHours
import com.fenmetix.kmm.system.domain.model.Time
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class OpeningHoursDTO(var entries:List<Entry> = emptyList(),var additionalInfo: String? = null) {

    @Serializable
    data class Entry(var validFrom:String? = null,var validTo:String? = null,var weekdays: Set<Weekdays> = emptySet(),var opens:String? = null,var closes:String? = null)

    fun toModel():OpeningHours {
        val additionalInfo = this.additionalInfo
        // Entries without parseable opening and closing times are dropped
        val entries = this.entries.mapNotNull {  entryDTO ->
            val weekdays = entryDTO.weekdays
            val opens = entryDTO.opens?.let { Time.parse(it) }
            // Closing time is parsed only when the opening time parsed to non-null, so an entry
            // missing opens never touches closes.
            val closes = opens?.let { entryDTO.closes?.let { Time.parse(it) } }

            when {
                opens == null || closes == null -> null
                // Limited needs both bounds, so an entry with validFrom set and validTo null
                // becomes Always and loses its one bound.
                entryDTO.run { arrayOf(validFrom, validTo).all { it != null } } -> {
                    // The check above guarantees exactly two elements, kept in from-then-to order
                    // for destructuring.
                    val (from, to) = entryDTO.run { arrayOf(validFrom, validTo).filterNotNull() }
                    (OpeningHours.Entry.Limited(LocalDate.parse(from), LocalDate.parse(to), weekdays, opens, closes))
                }
                else -> OpeningHours.Entry.Always(weekdays, opens, closes)
            }
        }
        return OpeningHours(entries, additionalInfo)
    }
}
