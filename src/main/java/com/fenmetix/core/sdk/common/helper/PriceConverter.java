/*
 * Formats a price given in hundredths of a currency unit as a currency string, or returns "Free of
 * Charge" when the price is null or zero.
 */
package com.fenmetix.core.sdk.common.helper;

import com.fenmetix.kmm.system.domain.Currency;

import java.text.NumberFormat;
import java.util.Locale;

public final class PriceConverter {

    public static String convert(Long price, Currency currency) {
        if (price == null || price == 0) {
            return "Free of Charge";
        }

        // EUR is formatted with the German locale, and every other value, null included, gets the
        // US format.
        NumberFormat numberFormat = currency == Currency.EUR ?
                NumberFormat.getCurrencyInstance(Locale.GERMANY) :
                NumberFormat.getCurrencyInstance(Locale.US);
        // Example: 1999 with a non-EUR currency gives 1999 / 100F = 19.99, printed as $19.99.
        return numberFormat.format(price / 100F);
    }
}
