package com.fenmetix.app.shop.sdk.messages

/**
 * Common supertype of the shop/IoT-kiosk messages; carries no fields of its own.
 */
open class Message
