/*
 * Serializable latitude/longitude pair with a flat-plane proximity check and a factory that
 * tolerates missing coordinates.
 */
package com.fenmetix.kmm.system.domain.model

import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.serialization.Serializable

@Serializable
data class GeoPosition(val latitude: Double, val longitude: Double) {

    fun isOnSameLocation(geoPosition: GeoPosition, minDistance: Double): Boolean {
        // Distance is Euclidean in raw degrees, not meters: (0,0) against (3,4) gives 5, so
        // minDistance must be in degrees and equality counts as not same.
        val distance = sqrt(
            (latitude - geoPosition.latitude).pow(2.0) + (longitude - geoPosition.longitude).pow(
                2.0
            )
        )
        return distance < minDistance
    }

    companion object {
        /**
         * Returns null unless both coordinates are present.
         */
        fun from(latitude: Double?, longitude: Double?): GeoPosition? {
            return if (latitude != null && longitude != null) {
                GeoPosition(latitude, longitude)
            } else {
                null
            }
        }
    }
}
