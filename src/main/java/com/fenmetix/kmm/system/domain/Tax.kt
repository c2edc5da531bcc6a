/*
 * Serializable tax record whose name and precent are both optional and default to null.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class Tax(
    val name: String? = null,
    val precent: Int? = null
)
