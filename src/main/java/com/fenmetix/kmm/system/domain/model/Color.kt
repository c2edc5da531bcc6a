/*
 * Holds a color as hex text, kept exactly as given, with no format check.
 */
package com.fenmetix.kmm.system.domain.model

data class Color(val hex: String)
