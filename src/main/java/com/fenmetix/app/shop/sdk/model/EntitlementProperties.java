package com.fenmetix.app.shop.sdk.model;

/**
 * Keys for entitlement properties. key() returns the constant's name, so renaming a constant
 * changes the stored key and breaks lookups of values written under the old name. MERCHANT_NAME
 * and SHOP_NAME are separate keys despite sharing a description.
 */
public enum EntitlementProperties {
    /**
     * The {@code Products} {@code name} property value
     */
    PRODUCT_NAME,

    /**
     * The {@code Products} price value
     */
    PRODUCT_PRICE,

    /**
     * The {@code Products} minimum price value
     */
    PRODUCT_MIN_PRICE,

    /**
     * The {@code PriceContainer} currency identifier in ISO4217 format
     */
    PRODUCT_CURRENCY,

    /**
     * The {@code Products} {@code productType} property value
     */
    PRODUCT_TYPE,

    /**
     * The {@code Products} {@code redemptionStrategy} property value
     */
    PRODUCT_REDEMPTION_STRATEGY,

    /**
     * The {@code Products} {@code imageUrl} property value
     */
    PRODUCT_IMAGE_URL,

    /**
     * The Product Category Icon URL
     */
    ICON_URL,

    /**
     * The shop name for the {@code Entitlement's} {@code merchant.resourceId} value
     */
    MERCHANT_NAME,

    /**
     * The date at which this product can no longer be canceled
     */
    CANCELABLE_UNTIL,

    /**
     * A unique identifier intended to be used to look up the {@code Reservation}
     */
    RESERVATION_ID,

    /**
     * This {@code Entitlement's} {@code user.resourceId} property value
     */
    USER_RESOURCE_ID,

    /**
     * Defines the area availability of the entitlement
     */
    AREA_AVAILABILITY,

    /**
     * The shop name for the {@code Entitlement's} {@code merchant.resourceId} value
     */
    SHOP_NAME,

    /**
     * The {@code Entitlement's} {@code merchant.resourceId} property value
     */
    SHOP_RESOURCE_ID,

    SHOP_CATEGORY,

    /**
     * Whether or not the {@code Entitlement} can be forwarded to multiple {@code Merchants} or not
     */
    FORWARDABLE,

    /**
     * Will contain the data from a QR code or barcode if it was scanned
     */
    QRCODE,

    /**
     * Will contain the Feratel card number
     */
    FERATEL_CARD_NUMBER,

    /**
     * The external integration used to track shop services (e.g. bookings, events, etc.)
     */
    EXTERNAL_INTEGRATION,

    /**
     * The invoice number
     */
    INVOICE_NR,

    /**
     * The invoice timestamp
     */
    INVOICE_TIMESTAMP,

    /**
     * The Locker number
     */
    LOCK_NR,

    /**
     * The booking id
     */
    BOOKING_ID,

    /**
     * Used for storing newly created resource id's
     */
    EXTERNAL_INTEGRATION_RESOURCE_ID;

    /**
     * Convenience method for returning the key name
     */
    public String key() {
        // name() is the declared identifier, so PRODUCT_NAME gives "PRODUCT_NAME". It does not
        // depend on declaration order.
        return name();
    }
}
