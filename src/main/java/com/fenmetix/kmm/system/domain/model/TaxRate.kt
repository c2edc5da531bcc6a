/*
 * Holds a tax rate as a whole-number percent that kotlinx.serialization can encode.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxRate(val percent: Int)
