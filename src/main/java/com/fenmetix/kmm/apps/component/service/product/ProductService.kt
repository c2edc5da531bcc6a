/*
 * Declares a purchase of a product at a point of service that reports progress as a flow of phase
 * objects: the steps Verify, Pay and RetrieveTickets, Success, and a sealed Fail group.
 */
package com.fenmetix.kmm.apps.component.service.product

import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import kotlinx.coroutines.flow.Flow

interface ProductService {
    fun buyProduct(product: Product, pos: PointOfService): Flow<Phases>

    sealed class Phases {
        object Verify : Phases()
        object Pay : Phases()
        object RetrieveTickets : Phases()
        // Being sealed lets a when match every failure with one is Fail branch.
        sealed class Fail : Phases() {
            object NoInternet : Fail()
            object NoPaymentDetailsPresent : Fail()
            object Declined : Fail()
            object ServiceNotAvailable : Fail()
            object NoUnitsAvailable : Fail()
        }

        object Success : Phases()
    }
}
