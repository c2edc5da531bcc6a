/*
 * Enum of push commands, where key() returns the constant's unchanged name.
 */
package com.fenmetix.app.shop.sdk.model

enum class PushNotificationCommand {
    UPDATE_ENTITLEMENTS,
    LOGOUT;

    fun key(): String = name
}
