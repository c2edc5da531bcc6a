/*
 * Notification type values: a reservation being made or being cancelled.
 */
package com.fenmetix.app.shop.sdk.messages

enum class NotificationPropertyTypes {
    RESERVATION, CANCEL_RESERVATION
}
