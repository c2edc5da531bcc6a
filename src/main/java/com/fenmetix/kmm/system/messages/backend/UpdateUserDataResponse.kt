/*
 * Serializable message holding optional user data and an ephemeral key string, both null unless
 * set.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.UserDataDTO
import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserDataResponse (
    var userData: UserDataDTO? = null,
    var ephemeralKey: String? = null
)
