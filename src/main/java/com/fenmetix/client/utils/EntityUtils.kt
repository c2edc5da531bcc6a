/*
 * Converts a shop's address latitude and longitude strings into a map LatLng.
 */
package com.fenmetix.client.utils

import com.fenmetix.kmm.system.domain.ShopDTO
import com.google.android.gms.maps.model.LatLng

object EntityUtils {

    fun getShopGeoLocation(shop: ShopDTO): LatLng? {
        val coordinates = arrayOfNulls<Double>(2)
        coordinates[0] = shop.address?.geoLat?.toDoubleOrNull()
        coordinates[1] = shop.address?.geoLong?.toDoubleOrNull()
        // Returns null if the address is absent or either value fails to parse, for example when
        // geoLat is "abc".
        return if(coordinates.all { it != null }) {
            val list = coordinates.filterNotNull()
            LatLng(list[0], list[1])
        } else {
            null
        }
    }
}
