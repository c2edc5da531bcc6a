/*
 * Serializable category record with an id, an optional name and image reference, and an integer
 * order.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDTO(
    var id: Long = 0,
    var name: String? = null,
    var imageRef: String? = null,
    var order: Int = 0
)
