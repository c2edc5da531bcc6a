/*
 * Property names used as string keys; key() returns the constant's name.
 */
package com.fenmetix.app.shop.sdk.messages

enum class EnerchargeKioskProperties {
    PLUG_TYPE, ACTIVE_POWER_TENTH_KW, FREIG_MAX_CURRENT_TENTH_AMPERE, MAX_CURRENT_HW_1_TENTH_AMPERE, RESERVATION_COSTS_CENT, MAX_RESERVATION_TIME;
    fun key() = name
}
