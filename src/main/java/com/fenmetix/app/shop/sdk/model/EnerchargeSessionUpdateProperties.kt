/*
 * Enum of session update property keys, where key() returns each constant's name, so the keys
 * match the constants exactly.
 */
package com.fenmetix.app.shop.sdk.model

enum class EnerchargeSessionUpdateProperties {
    SESSION_RESOURCE_ID,
    CHARGING_BOOLEAN,
    CURRENT_PRICE_EUR_CENT,
    CONSUMED_WH,
    ACTIVE_POWER_TENTH_KW,
    BATTERY_STATUS_TENTH_PERCENT,
    MINUTES_TO_EIGHTY_PERCENT,
    MINUTES_TO_FULL;

    fun key(): String = name;
}
