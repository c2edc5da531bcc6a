/*
 * Runs a two-stage sign-in and holds the resulting authentication state as a store. The login flow
 * emits Verify, authenticates through Authentication, then emits LoggingIn, fetches a ticket from
 * the backend and logs the wrapper in with it. The state becomes LoggedIn only after every stage
 * succeeds. A failure after the first stage calls authentication.logout before its failure phase
 * is emitted. A LOGOUT system event runs logout, which ends both sessions and copies
 * authentication.state back into the store, while the password and registration calls go straight
 * to Authentication.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.component.authentication.PhasedLogin.Phase
import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.backend.GetTicketApi
import com.fenmetix.kmm.apps.platform.FenmetixWrapper
import com.fenmetix.kmm.apps.utils.event.EventSource
import com.fenmetix.kmm.apps.utils.event.SystemEvent
import com.fenmetix.kmm.system.domain.UserCategory
import com.fenmetix.kmm.system.messages.backend.GetTicketRequest
import com.fenmetix.kmm.system.mvi.feature.BaseStore

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class LoginManager(
    private val authentication: Authentication,
    private val fenmetixWrapper: FenmetixWrapper,
    private val api: GetTicketApi,
    private val userCategory: UserCategory,
    events: EventSource<SystemEvent>,
) : BaseStore<Authentication.State>(authentication.state), Account, PhasedLogin {

    init {
        // Only LOGOUT acts here; APP_UPDATE_REQUIRED and every other event are ignored.
        events.onEvent { event ->
            when (event) {
                SystemEvent.LOGOUT -> logout()
                SystemEvent.APP_UPDATE_REQUIRED -> {
                    /* ignore */
                }
                else -> {
                    /* ignore */
                }
            }
        }
    }

    override fun login(
        email: Email,
        password: Password,
        advertisement: GetTicketRequest.Advertisement
    ): Flow<Phase> = flow {
        // If the first-stage call fails, tryAuthLogin has already emitted the failure phase, so
        // the flow ends without ever emitting LoggingIn.
        emit(Phase.Verify)
        Napier.d("Loggin in to cognito...")
        if (!tryAuthLogin(email, password)) {
            return@flow
        }
        emit(Phase.LoggingIn)
        Napier.d("Getting ticket...")
        // The request pairs the userCategory passed to the constructor with the caller's
        // advertisement, which defaults to IGNORE in PhasedLogin.
        when (val result = api.getTicket(GetTicketRequest(userCategory, advertisement))) {
            is Api.Result.Success -> {
                val ticket = result.response.ticket
                if (ticket == null) {
                    Napier.e("get Ticket failed with empty ticket")
                    // Stage one stored the login; undo it, so a restart does not read LoggedIn.
                    authentication.logout()
                    emit(Phase.Result.Fail.ServiceNotAvailable)
                    return@flow
                }
                Napier.d("Logging into fenmetix...")
                // A Fail from the wrapper is treated like a missing ticket: the first stage is
                // undone and ServiceNotAvailable is emitted.
                when (fenmetixWrapper.login(ticket)) {
                    FenmetixWrapper.Result.Success -> Napier.d("FENMETIX Core Login successful")
                    FenmetixWrapper.Result.Fail -> {
                        Napier.d("FENMETIX Core Login failed")
                        authentication.logout()
                        emit(Phase.Result.Fail.ServiceNotAvailable)
                        return@flow
                    }
                }
            }
            is Api.Result.Fail -> {
                // Backend failures also undo the first stage, then are mapped by
                // Api.Result.Fail.toPhase, so NoInternet stays NoInternet.
                authentication.logout()
                emit(result.toPhase())
                return@flow
            }
        }
        Napier.d("Loggin successfull")
        // This is the only place login sets the state, and it records the email's value.
        _state.value = Authentication.State.LoggedIn(email.value)
        emit(Phase.Result.Success)
    }

    // Emits the failure phase and returns false when authentication fails.
    private suspend fun FlowCollector<Phase>.tryAuthLogin(email: Email, password: Password): Boolean {
        when (val authResult = authentication.login(email, password)) {
            CommonResult.Success -> Napier.d("Cognito Login successful")
            is AuthenticationResult.Fail -> {
                emit(authResult.toPhase())
                return false
            }
        }
        return true
    }

    /**
     * This maps authentication failures to user-facing phases, for example NotAuthorized to
     * UserOrPasswordWrong and PasswordRequestRequired to PasswordResetRequired.
     */
    private fun AuthenticationResult.Fail.toPhase(): Phase = when (this) {
        CommonResult.Fail.ServiceNotAvailable -> Phase.Result.Fail.ServiceNotAvailable
        LoginFail.PasswordRequestRequired -> Phase.Result.Fail.PasswordResetRequired
        LoginFail.NotAuthorized -> Phase.Result.Fail.UserOrPasswordWrong
        LoginFail.UserNotConfirmed -> Phase.Result.Fail.UserNotConfirmed
        CommonResult.Fail.NoInternet -> Phase.Result.Fail.NoInternet
    }

    private fun Api.Result.Fail.toPhase(): Phase = when (this) {
        Api.Result.Fail.ServiceNotAvailable -> Phase.Result.Fail.ServiceNotAvailable
        Api.Result.Fail.NoInternet -> Phase.Result.Fail.NoInternet
        is Api.Result.Fail.Unknown -> {
            Napier.d("Unknown error: $cause")
            Phase.Result.Fail.ServiceNotAvailable
        }
    }

    /**
     * Both sessions are ended first; the store then takes whatever state Authentication reports
     * afterwards, not a fixed logged-out value.
     */
    override suspend fun logout() {
        authentication.logout()
        fenmetixWrapper.logout()
        _state.value = authentication.state
    }

    /**
     * These account operations do not touch the store's state or the wrapper session.
     */
    override suspend fun changePassword(current: Password, password: Password) =
        authentication.changePassword(current, password)

    override suspend fun confirmForgotPassword(email: Email, recoveryCode: String, newPassword: Password) =
        authentication.confirmForgotPassword(email, recoveryCode, newPassword)

    override suspend fun forgotPassword(email: Email) =
        authentication.forgotPassword(email)

    override suspend fun register(email: Email, password: Password) =
        authentication.register(email, password)

    override suspend fun resendConfirmationMail(email: Email) =
        authentication.resendConfirmationMail(email)
}
