/*
 * Combines QR, localization, date and currency formatting and app colors into one dependency.
 */
package com.fenmetix.kmm.apps.platform.utils

import com.fenmetix.kmm.system.utils.DateFormatter
import com.fenmetix.kmm.system.utils.Localization

interface Utils : QrCodeGenerator, Localization, DateFormatter, CurrencyFormatter {
    val colors: Colors
}
