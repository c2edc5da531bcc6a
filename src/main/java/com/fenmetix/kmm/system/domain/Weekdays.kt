package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Days of the week, Monday first; opening-hours formatting merges days with adjacent ordinals.
 * Serialized by constant name.
 */
@Serializable
enum class Weekdays {
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday,
    Sunday;

    val localizationKeyShort: String
        get() = "weekdays_${name.lowercase()}_short"
}
