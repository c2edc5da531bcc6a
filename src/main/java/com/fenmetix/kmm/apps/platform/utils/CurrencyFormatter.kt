/*
 * Turns a cent amount in a given currency into display text.
 */
package com.fenmetix.kmm.apps.platform.utils

import com.fenmetix.kmm.system.domain.Currency
import com.fenmetix.kmm.system.domain.model.Cents

interface CurrencyFormatter {
    fun format(cents: Cents, currency: Currency): String
}
