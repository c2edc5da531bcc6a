/*
 * Serializable discount with an integer percentage, a name and a nullable image URL.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Discount(
    val percentage: Int,
    val name: String,
    val imageUrl: String?
)
