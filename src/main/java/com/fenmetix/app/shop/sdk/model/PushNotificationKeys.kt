/*
 * Enum of push notification keys, where key() returns the constant's name as is.
 */
package com.fenmetix.app.shop.sdk.model

enum class PushNotificationKeys {
    TICKET_FORWARDED_TITLE,
    TICKET_FORWARDED_BODY;

    fun key(): String = name;
}
