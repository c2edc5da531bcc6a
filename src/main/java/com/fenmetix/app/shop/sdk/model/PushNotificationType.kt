/*
 * Enum of notification types, where key() returns the name, so SILENT gives "SILENT".
 */
package com.fenmetix.app.shop.sdk.model

enum class PushNotificationType {
    SILENT,
    LOUD;

    fun key(): String = name
}
