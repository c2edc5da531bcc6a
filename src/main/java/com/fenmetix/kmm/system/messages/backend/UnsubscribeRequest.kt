/*
 * Serializable unsubscribe request with an optional user category that defaults to null.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.UserCategory
import kotlinx.serialization.Serializable

@Serializable
data class UnsubscribeRequest(
    var userCategory: UserCategory? = null,
)
