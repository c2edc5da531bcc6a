package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.UserDataDTO
import kotlinx.serialization.Serializable

/**
 * Request to update user data.
 * @param actions the kinds of update that are requested.
 * @param userData the user data the actions refer to.
 */
@Serializable
class UpdateUserDataRequest(
    var actions: List<Action>? = null,
    var userData: UserDataDTO? = null
){
    /**
     * Serialized by constant name, so renaming a value changes what is sent and what is accepted.
     */
    enum class Action {
        UPDATE_FAVORITES,
        UPDATE_ACCEPTANCES,
        CREATE_EPHEMERAL_PAYMENT_KEY,
        UPDATE_USER_DATA
    }
}
