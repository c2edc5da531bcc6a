/*
 * Models a serializable price in a currency, either a fixed amount of cents or a daily rate. Both
 * kinds discount through the shared Cents.apply helper and return null once the discounted cents
 * reach zero or below. A daily rate becomes a fixed price for a given duration by prorating the
 * rate by milliseconds, then raising it to a minimum.
 */
package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.Currency
import kotlin.math.max
import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlinx.serialization.Serializable

@Serializable
sealed class Price {
    abstract val currency: Currency

    /** Returns the discounted price, or null when nothing is left to pay. */
    abstract fun withDiscount(discount: Discount): Price?

    // Reduces the cents by the discount percentage, rounded to the nearest cent.
    protected fun Cents.apply(discount: Discount): Cents =
        Cents((value * (1 - discount.percentage / 100.0)).roundToLong())

    @Serializable
    data class Fixed(
        override val currency: Currency,
        val amount: Cents,
    ) : Price() {
        override fun withDiscount(discount: Discount): Fixed? =
            if (amount.apply(discount).value <= 0L) null
            else Fixed(currency, amount.apply(discount))
    }

    @Serializable
    data class Variable(
        override val currency: Currency,
        val amountPerDay: Cents,
    ) : Price() {
        fun calculatePriceFor(duration: Duration, min: Cents = Cents(0L)): Fixed =
            Fixed(
                currency = this.currency,
                amount = Cents(max(calcCentPrice(duration).toLong(), min.value)),
            )

        private fun calcCentPrice(duration: Duration): Double {
            // Prorates by milliseconds: 12 hours is 0.5 of a day, so 1000 cents per day yields
            // 500.0.
            val durationAsAFractionOfOneDay = duration.inWholeMilliseconds.toDouble() / 1.days.inWholeMilliseconds
            return durationAsAFractionOfOneDay * amountPerDay.value
        }

        override fun withDiscount(discount: Discount): Variable? =
            if (amountPerDay.apply(discount).value <= 0L) null
            else Variable(currency, amountPerDay.apply(discount))
    }
}
