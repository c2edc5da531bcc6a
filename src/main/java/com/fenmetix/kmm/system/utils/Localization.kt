/*
 * Contract for turning a key into a localized display string.
 */
package com.fenmetix.kmm.system.utils

interface Localization {
	fun localize(key: String): String
}
