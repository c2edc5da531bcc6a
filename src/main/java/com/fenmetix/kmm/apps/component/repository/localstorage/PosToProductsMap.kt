/*
 * Immutable serializable holder that stores plain string keys and converts them to typed ids when
 * read.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import kotlinx.serialization.Serializable

/** Products per point of service, keyed by the string value of [PointOfService.Id]. */
@Serializable
data class PosToProductsMap(
    private val map: Map<String, List<Product>>
) {

    /**
     * Builds a fresh map with typed keys on every call.
     */
    fun typedMap(): Map<PointOfService.Id, List<Product>> = map.mapKeys { (k, _) -> PointOfService.Id(k) }
    /**
     * Returns a new instance and leaves this one unchanged. For example, putting id "b" into a map
     * holding "a" gives one holding "a" and "b", and putting "a" again replaces its list.
     */
    fun put(pos: PointOfService.Id, products: List<Product>) = PosToProductsMap(
        typedMap()
            .toMutableMap()
            .also { it[pos] = products }
            .mapKeys { (k, _) -> k.value }
    )
}
