/*
 * Decodes opening hours from backend-style JSON into the model and checks isOpen and today against
 * clocks fixed at chosen local times. Weekdays have two entries with a lunch gap between them.
 * Saturday has a single entry that holds only between its validFrom and validTo dates. The same
 * model is read with different clocks, so each answer depends only on the clock passed in.
 */
package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.OpeningHoursDTO
import com.fenmetix.kmm.system.utils.Localization
import com.fenmetix.kmm.system.utils.time.ManualClock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OpeningHoursTest {
    /**
     * Localizes a key by keeping only what follows its first underscore, so the asserted texts are
     * the tails of the keys. Kotlin's substringAfter returns the whole key when it has no
     * underscore.
     */
    private val localization = object : Localization {
        override fun localize(key: String) = key.substringAfter('_')
    }
    // Monday to Friday 08:00-12:00 and 13:00-17:00, Saturday only in June 2024, as the backend sends them
    private val hours = Json.decodeFromString<OpeningHoursDTO>(
        """{"entries":[{"weekdays":["Monday","Tuesday","Wednesday","Thursday","Friday"],"opens":"08:00","closes":"12:00"},
           {"weekdays":["Monday","Tuesday","Wednesday","Thursday","Friday"],"opens":"13:00","closes":"17:00"},
           {"validFrom":"2024-06-01","validTo":"2024-06-30","weekdays":["Saturday"],"opens":"09:00","closes":"11:00"}]}"""
    ).toModel()

    /**
     * Reads the ISO local date-time in the JVM's default zone and freezes a ManualClock at that
     * instant.
     */
    private fun at(text: String) = ManualClock(LocalDateTime.parse(text).toInstant(TimeZone.currentSystemDefault()))

    @Test
    fun todayAndIsOpenFollowTheClock() {
        // Wednesday
        assertTrue(hours.isOpen(at("2024-06-05T10:00")))
        // 12:30 falls in the gap between the 08:00-12:00 and 13:00-17:00 entries. today still
        // lists both ranges, but isOpen is false.
        assertEquals("opened 08:00-12:00 and 13:00-17:00", hours.today(localization, clock = at("2024-06-05T12:30")))
        assertFalse(hours.isOpen(at("2024-06-05T12:30")))
        // Saturday inside and outside the limited entry's validity
        assertEquals("until 11:00", hours.today(localization, clock = at("2024-06-08T10:00")))
        // 6 July 2024 is a Saturday after the entry's validTo of 2024-06-30, so no entry applies
        // and the day reads closed.
        assertEquals("closed", hours.today(localization, clock = at("2024-07-06T10:00")))
        assertFalse(hours.isOpen(at("2024-07-06T10:00")))
    }
}
