/*
 * Formats a meter count as text: below 1000 as plain meters, otherwise as kilometers with at most
 * one decimal digit.
 */
package com.fenmetix.kmm.apps.utils

import kotlin.math.roundToInt

object DistanceFormatter {
    /**
     * For example, 1549 gives 1 and 5.49 rounded to 5, so "1.5 km", and 2000 gives "2 km".
     */
    fun formatMeters(meters: Int): String {
        return when {
            meters < 1000 -> "$meters m"
            meters.isWholeKm -> "${meters.wholeKm} km"
            else -> "${meters.wholeKm}.${meters.firstDecimalKm} km"
        }
    }

    private val Int.isWholeKm: Boolean
        get() = this % 1000 == 0

    private val Int.wholeKm: String
        get() = (this / 1000).toString()

    // Capped at 9 so that remainders of 950..999 m stay a single digit.
    private val Int.firstDecimalKm: String
        get() = (this.mod(1000) / 100.0).roundToInt().coerceAtMost(9).toString()
}
