package com.fenmetix.kmm.system.domain

import com.fenmetix.kmm.system.domain.model.GeoPosition
import kotlinx.serialization.Serializable

@Serializable
data class AddressDTO(
    var street: String? = null,
    var city: String? = null,
    var state: String? = null,
    var country: String? = null,
    var postalCode: String? = null,
    var infoLine: String? = null,
    var geoLong: String? = null,
    var geoLat: String? = null,
) {
    // Built once at construction; later changes to the parts do not update it.
    val addressString: String = "${street}, ${postalCode}, ${city}, ${country}"

    /**
     * Recomputed on every read; non-numeric geoLat or geoLong text throws NumberFormatException,
     * while null passes through as null.
     */
    val geoPosition: GeoPosition?
        get() = GeoPosition.from(geoLat?.toDouble(), geoLong?.toDouble())
}
