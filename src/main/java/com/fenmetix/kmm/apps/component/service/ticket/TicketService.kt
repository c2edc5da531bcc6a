/*
 * Supplies a flow of display labels for a variable price, given a minimum price and a start
 * instant.
 */
package com.fenmetix.kmm.apps.component.service.ticket

import com.fenmetix.kmm.system.domain.model.Cents
import com.fenmetix.kmm.system.domain.model.Price
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

interface TicketService {
    fun getLabels(
        price: Price.Variable,
        minPrice: Cents,
        start: Instant,
    ): Flow<String>
}
