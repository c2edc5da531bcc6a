package com.fenmetix.kmm.apps.platform.utils

import com.fenmetix.kmm.system.utils.Localization

/**
 * Name of a localized text (a string resource name on Android).
 */
data class LocalizationKey(val value: String) {
    fun localize(localization: Localization): String = localization.localize(value)
}
