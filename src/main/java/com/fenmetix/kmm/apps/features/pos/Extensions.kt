package com.fenmetix.kmm.apps.features.pos

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.system.domain.model.Price
import com.fenmetix.kmm.system.utils.Localization

fun Price?.format(utils: Utils): String = when (this) {
    is Price.Fixed -> utils.format(amount, currency)
    is Price.Variable -> utils.format(amountPerDay, currency) +
            Strings.price_per_day_suffix.localize(utils)
    // A missing price gives null here, so the elvis below turns it into the localized free-product
    // text.
    null -> null
} ?: Strings.product_details_free.localize(utils)

// Turns <br> into line breaks, strips all other tags and decodes &nbsp;
fun String.removeHtml(): String =
    replace("<br>", "\n").replace("\\<.*?>".toRegex(), "").replace("&nbsp;", " ")

/**
 * Only one leading <br> is dropped; any later ones stay.
 */
fun String.removeFirstLineBreak(): String =
    if (startsWith("<br>")) substringAfter("<br>") else this

fun String?.applyCopyrightPrefix(localization: Localization): String? =
    this?.let { Strings.copyright_prefix.localize(localization) + it }
