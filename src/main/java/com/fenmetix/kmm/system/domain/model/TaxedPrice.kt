/*
 * Models a price paired with a tax rate, either as a fixed amount or as a per-day amount.
 * Discounting delegates to the wrapped Price and rewraps the result with the same tax rate.
 */
package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.Currency
import kotlinx.serialization.Serializable

@Serializable
sealed class TaxedPrice {
    abstract val value: Price
    abstract val taxRate: TaxRate

    /**
     * A null discount returns this same instance, and a null from the wrapped price's discount
     * comes back as null.
     */
    abstract fun withDiscount(discount: Discount?): TaxedPrice?

    @Serializable
    data class Fixed(
        override val value: Price.Fixed,
        override val taxRate: TaxRate
    ) : TaxedPrice() {

        // Builds the price from a raw cent amount and the rate from a whole percent.
        constructor(centAmount: Long, currency: Currency, taxPercent: Int) : this(
            Price.Fixed(currency, Cents(centAmount)), TaxRate(taxPercent)
        )

        override fun withDiscount(discount: Discount?): Fixed? {
            if (discount == null) {
                return this
            }

            // The tax rate is carried over unchanged, so only the value changes.
            return value.withDiscount(discount)
                ?.let { Fixed(it, taxRate) }
        }
    }

    @Serializable
    data class Variable(
        override val value: Price.Variable,
        override val taxRate: TaxRate
    ) : TaxedPrice() {

        /**
         * Same as Fixed's secondary constructor, but the cent amount is per day.
         */
        constructor(centAmountPerDay: Long, currency: Currency, taxPercent: Int) : this(
            Price.Variable(currency, Cents(centAmountPerDay)), TaxRate(taxPercent)
        )

        override fun withDiscount(discount: Discount?): Variable? {
            if (discount == null) {
                return this
            }

            return value.withDiscount(discount)
                ?.let { Variable(it, taxRate) }
        }
    }
}
