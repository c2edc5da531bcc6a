/*
 * Enum of session push notification title and body keys, where key() returns each constant's exact
 * name.
 */
package com.fenmetix.app.shop.sdk.model

enum class EnerchargeSessionPushNotificationKeys {
    ENERCHARGE_SESSION_ERROR_LOADING_TITLE,
    ENERCHARGE_SESSION_ERROR_LOADING_BODY,
    ENERCHARGE_SESSION_CHARCHING_FINISHED_LOADING_TITLE,
    ENERCHARGE_SESSION_CHARCHING_FINISHED_LOADING_BODY;

    fun key(): String = name;
}
