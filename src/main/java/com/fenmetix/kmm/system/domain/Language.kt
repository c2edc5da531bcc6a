/*
 * Serializable enum of languages, each carrying an explicit order value that currently equals its
 * declaration position.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
enum class Language(val order: Int) {
  ENGLISH(order = 0),
  GERMAN(order = 1),
  ITALIAN(order = 2),
  FRENCH(order = 3),
  SLOVENIA(order = 4),
  LATIN_AMERICAN_SPANISH(order = 5),
}
