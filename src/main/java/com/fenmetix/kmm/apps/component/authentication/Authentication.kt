/*
 * Adds login and a readable login state to the account operations. The state is either LoggedOut
 * or LoggedIn with the user name, so callers can match it exhaustively.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password

interface Authentication : Account {

    sealed class State {
        object LoggedOut : State()
        data class LoggedIn(val userName: String) : State()
    }

    suspend fun login(email: Email, password: Password): AuthenticationResult

    val state: State
}
