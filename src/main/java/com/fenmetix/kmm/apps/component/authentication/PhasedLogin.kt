/*
 * Declares a login reported as a flow of phases. Verify and LoggingIn mark progress, and a Result
 * is either Success or one of five failure kinds. In LoginManager, each path through login ends by
 * emitting exactly one Result.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest

import kotlinx.coroutines.flow.Flow

interface PhasedLogin : Account {

    sealed class Phase {
        object Verify: Phase()
        object LoggingIn: Phase()
        sealed class Result: Phase() {
            object Success: Result()
            sealed class Fail: Result() {
                object UserNotConfirmed: Fail()
                object UserOrPasswordWrong: Fail()
                object PasswordResetRequired: Fail()
                object ServiceNotAvailable: Fail()
                object NoInternet: Fail()
            }
        }
    }

    /**
     * The advertisement defaults to IGNORE, so callers may leave it out.
     */
    fun login(
        email: Email,
        password: Password,
        advertisement: GetTicketRequest.Advertisement = GetTicketRequest.Advertisement.IGNORE
    ): Flow<Phase>
}
