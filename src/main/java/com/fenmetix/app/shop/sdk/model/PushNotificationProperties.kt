/*
 * Enum whose key() lowercases the name, so TARGET_VIEW yields "target_view".
 */
package com.fenmetix.app.shop.sdk.model

enum class PushNotificationProperties {
    TITLE,
    BODY,
    TYPE,
    TARGET_VIEW,
    BODY_LOC_ARGS,
    TITLE_LOC_ARGS;

    fun key(): String = name.lowercase();
}
