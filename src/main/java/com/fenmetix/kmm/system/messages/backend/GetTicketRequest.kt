/*
 * Serializable ticket request with an optional user category and an advertisement choice.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.UserCategory
import kotlinx.serialization.Serializable

@Serializable
data class GetTicketRequest(
    var userCategory: UserCategory? = null,
    var advertisement: Advertisement = Advertisement.IGNORE,
) {

    /**
     * IGNORE is the default when no choice is sent.
     */
    enum class Advertisement {
        ACCEPTED,
        DECLINED,
        IGNORE
    }
}
