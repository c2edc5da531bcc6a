/*
 * Stores the service list, an optional flat product list and the per-service product map as three
 * values, each read and replaced whole.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product

interface LocalPointOfService {
    val pointOfServices: List<PointOfService>
    fun putPointOfServices(value: List<PointOfService>)

    val products: List<Product>?
    fun putProducts(value: List<Product>)

    val map: PosToProductsMap
    fun putMap(value: PosToProductsMap)
}
