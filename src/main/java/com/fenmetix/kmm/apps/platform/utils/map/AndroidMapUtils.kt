/*
 * Tracks the device location as a store whose state starts as Undefined and becomes Defined with
 * the latest position. start() first checks for fine or coarse location permission and returns
 * silently if neither is granted. Otherwise it seeds the state from the last known GPS or network
 * fix and subscribes to both providers, and stop() removes that subscription. Every fix, whether
 * cached or live, goes through updateState. The class also measures straight-line distances
 * between two positions.
 */
package com.fenmetix.kmm.apps.platform.utils.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.mvi.feature.BaseStore

class AndroidMapUtils(
    private val context: Context
) : BaseStore<MapUtils.Location>(
    MapUtils.Location.Undefined
),
    MapUtils {
    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * A failed permission check registers nothing, so no location is tracked until start() runs
     * again with permission.
     */
    fun start(){
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
                ?.let(::updateState)

        // Each available provider is asked for updates no more often than every 3 seconds and 10
        // meters of movement. The same listener serves both providers.
        if (locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                3000L, 10f, locationListener
            )
        }
        if (locationManager.allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                3000L, 10f, locationListener
            )
        }
    }

    fun stop() {
        locationManager.removeUpdates(locationListener)
    }

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: android.location.Location) {
            updateState(location)

        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    private fun updateState(location: android.location.Location) {
        _state.value = location.toUtilsLocation()
    }

    private fun android.location.Location.toUtilsLocation() = MapUtils.Location.Defined(toGeoPosition())

    private fun GeoPosition.toLocation() =
        android.location.Location("").apply {
            latitude = this@toLocation.latitude
            longitude = this@toLocation.longitude
        }

    override fun calculateDistance(from: GeoPosition, to: GeoPosition): Distance {
        // distanceTo gives the straight-line distance in meters. It is truncated to whole meters,
        // and because no travel time is known, minutes is null.
        val distance = from.toLocation().distanceTo(to.toLocation())
        return Distance(distance.toInt() , null)
    }

    private fun android.location.Location.toGeoPosition() =
        GeoPosition(latitude, longitude)


}
