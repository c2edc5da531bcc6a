/*
 * Enumeration of server error codes, each exposing its constant name as a string id.
 */
package com.fenmetix.kmm.system.messages.backend

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction")
enum class ShopAppServerError {
    APP_UPDATE_REQUIRED,
    DEVICE_NOT_FOUND,
    UNKNOWN_USER,
    UNKNOWN_DEVICE,
    UNKNOWN_SHOP,
    STRIPE_CARD_TOKENIZATION_ERROR,
    UNKNOWN_ENTITLEMENT,
    ENTITLEMENT_NOT_CANCELABLE,
    USER_ENTITLEMENT_MATCHING_ERROR,
    IOT_KIOSK_CONFIG_ERROR,
    DATABASE_CORRUPTED,
    UNKNOWN_PURCHASE,
    USER_CONFIG_ERROR,
    MERCHANT_CONFIG_ERROR,
    CORE_SERVER_ERROR,
    NO_UNITS_AVAILABLE,
    BAD_REQUEST,
    SESSION_ALREADY_STARTED,
    RESERVATION_ERROR,
    PAYMENT_CONFIG_ERROR,
    PAYMENT_PROVIDER_ERROR,
    PDF_CREATOR_ERROR,
    UNKNOWN_ERROR,
    TENANT_ERROR,
    USER_NOT_ALLOWED,
    NOT_AVAILABLE_ANYMORE,
    EXTERNAL_INTEGRATION_ERROR,
    /**
     * The semicolon ends the constant list so that members can follow.
     */
    ;

    /**
     * The id is the constant's name, so DEVICE_NOT_FOUND.id is "DEVICE_NOT_FOUND". Renaming a
     * constant therefore changes the message ShopAppException builds from it.
     */
    val id: String get() = this.name
}
