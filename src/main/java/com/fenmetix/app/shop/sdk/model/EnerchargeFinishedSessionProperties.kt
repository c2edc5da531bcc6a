/*
 * Enum of finished-session property keys, where key() returns the constant name unchanged, so
 * TARIFF gives "TARIFF".
 */
package com.fenmetix.app.shop.sdk.model

enum class EnerchargeFinishedSessionProperties {
    START_SESSION_TIMESTAMP_MS,
    END_SESSION_TIMESTAMP_MS,
    TARIFF,
    BASE_PRICE_EUR_CENT,
    PRICE_PER_KWH_EUR_CENT,
    CHARGEPOINT_NUMBER;

    fun key(): String = name;
}
