/*
 * Serializable discount holder whose fields all default to null, so any of them may be absent when
 * decoded.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
data class DiscountDTO(
    var percentage: Int? = null,
    var name: String? = null,
    var imageUrl: String? = null,
)
