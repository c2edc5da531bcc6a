/*
 * Serializable currency enum giving each value a display symbol, with a case-insensitive lookup by
 * name.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

@Serializable
enum class Currency(val symbol: String) {
    EUR("€"),USD("$");

    companion object {
        /**
         * Only eur in any letter case gives EUR; every other name falls back to USD.
         */
        fun getByName(name: String): Currency {
            return if(name.lowercase() == EUR.name.lowercase()) {
                EUR
            } else {
                USD
            }
        }
    }
}
