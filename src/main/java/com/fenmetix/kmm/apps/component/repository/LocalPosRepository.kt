/*
 * Implements the point-of-service repository over local storage. Service lists pass straight
 * through, while products are kept per service id inside one stored map that is read, copied with
 * the change and written back whole.
 */
package com.fenmetix.kmm.apps.component.repository

import com.fenmetix.kmm.apps.component.repository.localstorage.LocalPointOfService
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product

class LocalPosRepository(private val localStorage: LocalPointOfService) : PosRepository {

    override suspend fun findAllPos(): List<PointOfService> = localStorage.pointOfServices

    override suspend fun updateAllPos(posList: List<PointOfService>) = localStorage.putPointOfServices(posList)

    /**
     * An id with no entry in the map gives an empty list, never null.
     */
    override suspend fun findProducts(pos: PointOfService.Id): List<Product> =
        localStorage.map.typedMap()[pos] ?: listOf()

    /**
     * Reads the current map, builds a new one with this id's list replaced or added, then stores
     * the whole map.
     */
    override suspend fun updateProductsForPos(pos: PointOfService.Id, products: List<Product>) =
        localStorage.putMap(localStorage.map.put(pos, products))
}
