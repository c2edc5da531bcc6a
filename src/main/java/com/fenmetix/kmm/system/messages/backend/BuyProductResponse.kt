/*
 * Serializable purchase result: a success flag that defaults to false, plus an optional error
 * reason.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class BuyProductResponse(
    var success: Boolean = false,
    var error: Error? = null
) {

    enum class Error {
        NoUnitsAvailable
    }
}
