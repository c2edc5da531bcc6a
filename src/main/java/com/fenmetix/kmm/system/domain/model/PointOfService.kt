/*
 * Serializable point-of-service record whose fields feed one derived search text.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class PointOfService(
    val id: Id,
    val name: String,
    val images: List<ImageResource>,
    val description: HtmlString?,
    val openingHours: OpeningHours?,
    val address: Address,
    val phoneNumber: String?,
    val iconUrl: String,
    val url: String?,
    val categories: Set<Category>,
    val isEvent: Boolean
) {
    @Serializable
    data class Id(val value: String)

    @Serializable
    data class Category(val id: Long, val name: String, val imageUrl: String, val order: Int)

    /**
     * Joins the name, the category names separated by ", ", the address short form and the
     * description, with nothing between these parts; for example, name "Cafe" with categories
     * "Food" and "Bar" begins "CafeFood, Bar".
     */
    val searchString: String
        get() = "$name${categories.joinToString { it.name }}${address.shortStringFormat}$description"
}
