package com.fenmetix.kmm.apps.platform.utils.map

import com.fenmetix.kmm.system.domain.model.GeoPosition

interface DistanceProvider {
    /**
     * Returns the distance to the given position in meters, with optional minutes; null when it
     * cannot be told (for example without a location).
     */
    fun distanceTo(position: GeoPosition): Distance?
}
