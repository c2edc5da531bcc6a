package com.fenmetix.app.shop.sdk.messages

/**
 * Common supertype of the metered-session responses; carries no fields of its own.
 */
open class ResponseMessage : Message()
