/*
 * Replaces every placeholder occurrence in a string and forwards the system language lookup.
 */
package com.fenmetix.kmm.apps.platform

import com.fenmetix.kmm.system.domain.Language

const val PLACEHOLDER = "%@01"

fun String.replacePlaceholder(value: String): String =
    this.replace(PLACEHOLDER, value)

fun systemLanguage(): Language = getSystemLanguage()
