/*
 * Serializable reply to adding a card: a nullable success flag and an optional error key for
 * localization.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class AddFeratelCardResponse(
    var successful: Boolean? = null,
    var localizedErrorMessageKey: String? = null
) {
    /**
     * Known error key values; the field itself is a plain String and accepts any value.
     */
    companion object {
        const val ERROR_KEY_UNKNOWN = "ERROR_KEY_UNKNOWN"
        const val ERROR_KEY_CARD_NOT_ACCEPTED = "ERROR_KEY_CARD_NOT_ACCEPTED"
        const val ERROR_KEY_CARD_EXPIRED = "ERROR_KEY_CARD_EXPIRED"
        const val ERROR_KEY_CANNOT_ADD_TWICE = "ERROR_KEY_CANNOT_ADD_TWICE"
    }
}
