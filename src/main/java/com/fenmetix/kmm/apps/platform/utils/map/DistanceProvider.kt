package com.fenmetix.kmm.apps.platform.utils.map

import com.fenmetix.kmm.system.domain.model.GeoPosition

interface DistanceProvider {
    /**
     * Returns the distance to the given position in meters, with optional minutes.
     */
    fun distanceTo(position: GeoPosition): Distance
}
