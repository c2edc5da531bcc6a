/*
 * Location store contract whose state is Undefined or a Defined position, plus distance
 * measurement between two positions.
 */
package com.fenmetix.kmm.apps.platform.utils.map

import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.mvi.Store

interface MapUtils : Store<MapUtils.Location> {
    sealed class Location {
        object Undefined : Location()
        data class Defined(
            val position: GeoPosition
        ) : Location()
    }

    fun calculateDistance(from: GeoPosition, to: GeoPosition): Distance
}
