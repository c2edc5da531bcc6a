/*
 * Serializable feedback that pairs a Rating with a free-text message string.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Feedback(
    val rating: Rating,
    val message: String
)
