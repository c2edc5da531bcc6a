/*
 * Turns a variable price into a ticking stream of formatted labels. getLabels repeatedly asks
 * calcPrice for the price after the time elapsed since start, measured by the injected clock, and
 * formats the resulting amount and currency.
 */
package com.fenmetix.kmm.apps.component.service.ticket

import com.fenmetix.kmm.apps.platform.utils.CurrencyFormatter
import com.fenmetix.kmm.system.domain.model.Cents
import com.fenmetix.kmm.system.domain.model.Price
import com.fenmetix.kmm.system.utils.time.Clock
import com.fenmetix.kmm.system.utils.time.SystemClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Instant

class KmmTicketService(
    private val clock: Clock = SystemClock(),
    private val formatter: CurrencyFormatter,
) : TicketService {

    override fun getLabels(
        price: Price.Variable,
        minPrice: Cents,
        start: Instant,
    ): Flow<String> = flow {
        // The loop never ends on its own, emitting once a second; the flow stops only when its
        // collector is cancelled.
        while (true) {
            emit(makeLabel(price, minPrice, start))
            delay(1000L)
        }
    }

    private fun makeLabel(
        price: Price.Variable,
        minPrice: Cents,
        start: Instant,
    ) = calcPrice(price, minPrice, start).run {
        formatter.format(amount, currency)
    }

    private fun calcPrice(
        price: Price.Variable,
        minPrice: Cents,
        start: Instant,
    ) = price.calculatePriceFor(
        clock.now() - start,
        minPrice
    )
}
