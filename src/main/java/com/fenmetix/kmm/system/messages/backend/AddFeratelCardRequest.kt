/*
 * Serializable request carrying a resource id and a card number; both fields are optional and
 * default to null.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class AddFeratelCardRequest(
    var resourceId: String? = null,
    var number: String? = null
)
