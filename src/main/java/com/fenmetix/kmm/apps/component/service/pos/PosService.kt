/*
 * Declares point-of-service lookups: categories come back once from a suspend call, while the
 * point and product lists arrive as flows of DataResult.
 */
package com.fenmetix.kmm.apps.component.service.pos

import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import kotlinx.coroutines.flow.Flow

interface PosService {
    suspend fun findAllCategories(): Set<PointOfService.Category>
    fun findAll(): Flow<DataResult<List<PointOfService>>>
    fun getProducts(pos: PointOfService): Flow<DataResult<List<Product>>>
}
