/*
 * Exception that carries a ShopAppServerError alongside the usual message and optional cause. Each
 * constructor stores the error. The one-argument form uses the error's id as its message.
 */
package com.fenmetix.kmm.system.messages.backend

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction")
class ShopAppException : Exception {
    val error: ShopAppServerError

    /**
     * The getter returns a new empty map on every call, and no constructor accepts headers.
     */
    val headers: Map<String, String>
        get() = emptyMap()

    constructor(error: ShopAppServerError) : super(error.id) {
        this.error = error
    }

    constructor(
        error: ShopAppServerError,
        message: String,
    ) : super(message) {
        this.error = error
    }

    constructor(
        error: ShopAppServerError,
        message: String,
        cause: Throwable,
    ) : super(message, cause) {
        this.error = error
    }

    companion object {
        const val HTTP_HEADER_FIELD = "X-FENMETIX-ERROR"
        const val HTTP_HEADER_FIELD_MESSAGE = "X-FENMETIX-ERROR-MESSAGE"
    }
}
