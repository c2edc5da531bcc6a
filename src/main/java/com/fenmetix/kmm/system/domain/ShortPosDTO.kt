/*
 * Holds a serializable short summary of a point of sale with its name, opening hours and address.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each one as optional when
 * decoding.
 */
@Serializable
data class ShortPosDTO (
    var resourceId: String? = null,
    var name: String? = null,
    @Deprecated("Use openingHoursObjects instead")
    var openingHours: String? = null,
    var openingHoursObject: OpeningHoursDTO? = null,
    var address: AddressDTO? = null
)
