/*
 * Property keys a notification can carry: its type and a reservation time.
 */
package com.fenmetix.app.shop.sdk.messages

enum class NotificationPropertyKeys {
    NOTIFICATION_TYPE,
    RESERVATION_TIME_MIN
}
