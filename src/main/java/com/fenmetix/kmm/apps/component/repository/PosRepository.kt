/*
 * Declares suspending access to points of service and to the product list kept for each service
 * id.
 */
package com.fenmetix.kmm.apps.component.repository

import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product

interface PosRepository {

    suspend fun findAllPos(): List<PointOfService>

    suspend fun updateAllPos(posList: List<PointOfService>)

    suspend fun findProducts(pos: PointOfService.Id): List<Product>
    suspend fun updateProductsForPos(pos: PointOfService.Id, products: List<Product>)
}
