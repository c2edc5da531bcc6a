/*
 * Puts the Android helpers behind the single Utils interface. QR generation, localization, date
 * formatting and native storage are delegated to Android implementations built from the Context.
 * Distance, service-period and currency formatting are done here.
 */
package com.fenmetix.kmm.apps.platform.utils

import android.content.Context
import com.fenmetix.kmm.apps.platform.AndroidNativeStorage
import com.fenmetix.kmm.apps.platform.NativeStorage
import com.fenmetix.kmm.system.domain.Currency
import com.fenmetix.kmm.system.domain.ShopDTO
import com.fenmetix.kmm.system.domain.model.Cents
import com.fenmetix.kmm.system.utils.DateFormatter
import com.fenmetix.kmm.system.utils.Localization
import java.text.NumberFormat
import java.util.Locale
import kotlinx.datetime.LocalDate
import kotlin.math.roundToInt

class AndroidUtils(
    context: Context,
    override val colors: Colors
) : Utils,
    QrCodeGenerator by AndroidQrGenerator(context),
    Localization by AndroidLocalization(context),
    DateFormatter by AndroidDateFormatter,
    NativeStorage by AndroidNativeStorage(context) {

    /**
     * Distances below 1000 m show whole meters, and larger ones show kilometers with one decimal
     * in the default locale. For example, 850.4 gives "850 m" and 1234 gives "1.2 km", with the
     * separator following the locale.
     */
    fun formatDistance(meters: Float): String {
        // Decide whether to show distance in meters or kilometers
        val showInMeters = meters < 1000F
        // Format the distance string
        return if (showInMeters) {
            "%d m".format(meters.roundToInt())
        } else {
            "%.1f km".format(meters / 1000)
        }

    }

    fun formatServiceStartToEnd(shop: ShopDTO): String {
        val values = listOf(shop.serviceStartAbsolute, shop.serviceEndAbsolute)
        // Both ends must be non-null, otherwise the result is an empty string. filterNotNull then
        // only narrows the type, which leaves exactly two values to destructure.
        return if (values.all { it != null }) {
            val (start, end) = values.filterNotNull()
            "${formatToShortDateTime(start)} - ${formatToShortDateTime(end)}"
        } else ""
    }

    override fun format(cents: Cents, currency: Currency): String {
        // Map the currency to the corresponding NumberFormat
        val numberFormat = when(currency) {
            Currency.EUR -> NumberFormat.getCurrencyInstance(Locale.GERMANY)
            Currency.USD -> NumberFormat.getCurrencyInstance(Locale.US)
        }
        // The currency alone picks the locale, so euros always use German formatting. For example,
        // 1999 cents becomes 19.99 before formatting.
        return numberFormat.format(cents.value / 100.00)
    }
}
