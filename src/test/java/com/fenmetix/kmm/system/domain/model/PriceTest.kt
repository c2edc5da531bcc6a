/*
 * Checks how Price.Variable scales a per-day rate to a duration, how a minimum is applied, and how
 * percentage discounts are applied.
 */
package com.fenmetix.kmm.system.domain.model

import com.fenmetix.kmm.system.domain.Currency
import kotlin.time.Duration.Companion.hours
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PriceTest {
    @Test
    fun variablePriceForADurationWithMinimumAndDiscount() {
        val perDay = Price.Variable(Currency.EUR, Cents(1000))
        // 36 hours is 1.5 days, so 1000 cents per day gives a fixed price of 1500.
        assertEquals(Price.Fixed(Currency.EUR, Cents(1500)), perDay.calculatePriceFor(36.hours))
        // One hour is about 42 cents (1000 / 24), which is below the minimum, so 300 is charged.
        assertEquals(Cents(300), perDay.calculatePriceFor(1.hours, min = Cents(300)).amount)
        assertEquals(Price.Variable(Currency.EUR, Cents(750)), perDay.withDiscount(Discount(25, "winter", null)))
        // A 100 % discount leaves nothing to charge, and withDiscount returns null.
        assertNull(perDay.withDiscount(Discount(100, "free", null)))
    }
}
