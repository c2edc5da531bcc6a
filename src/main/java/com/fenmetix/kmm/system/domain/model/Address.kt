package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val position: GeoPosition,
    val street: String?,
    val city: String?,
    val state: String?,
    val country: String?,
    val postalCode: String?,
) {
    /**
     * One-line form for lists and search: street, postal code and city, missing parts left out.
     */
    val shortStringFormat: String
        get() = listOfNotNull(street, listOfNotNull(postalCode, city).joinToString(" ").ifBlank { null })
            .joinToString(", ")
}
