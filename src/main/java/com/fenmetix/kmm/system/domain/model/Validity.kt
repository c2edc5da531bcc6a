/*
 * Serializable window of instants: the end is required, the start may be null.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Validity(
    val start: Instant?,
    val end: Instant,
)
