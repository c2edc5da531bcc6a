/*
 * Holds a clock time as hours and minutes, ordered by hours then minutes, printed as zero-padded
 * "HH:MM" and parsed back from colon-separated text.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Time(
    val hours: Int,
    val minutes: Int
) : Comparable<Time> {

    override fun compareTo(other: Time): Int = when {
        this.hours == other.hours && this.minutes == other.minutes -> 0
        this.hours > other.hours -> 1
        this.hours == other.hours && this.minutes > other.minutes -> 1
        else -> -1
    }

    override fun toString(): String = "${if(hours > 9) hours else "0$hours"}:${if(minutes > 9) minutes else "0$minutes"}"

    companion object {
        /**
         * Returns null only when there is no second part, so "7" gives null, while "7:5" prints as
         * "07:05"; non-numeric parts make toInt throw, and ranges are unchecked.
         */
        fun parse(string: String): Time? {
            val hours = string.split(":").firstOrNull()?.toInt()
            val minutes = string.split(":").getOrNull(1)?.toInt()
            return if(hours != null && minutes != null) {
                Time(
                    hours = hours,
                    minutes = minutes
                )
            } else null
        }
    }
}
