/*
 * Connects the login and register screens through a navigator. Each screen reads actions from its
 * own shared flow, and a postprocessor on each reacts to effects by opening the other screen or
 * emitting actions into a flow. Emissions run in coroutines launched on the given scope.
 */
package com.fenmetix.kmm.apps.features.authentication

import com.fenmetix.kmm.apps.component.authentication.PhasedLogin
import com.fenmetix.kmm.apps.features.authentication.register.Register
import com.fenmetix.kmm.apps.platform.Navigator
import com.fenmetix.kmm.system.utils.Localization
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AuthenticationController(
    private val scope: CoroutineScope,
    private val navigator: Navigator,
    phasedLogin: PhasedLogin,
    localization: Localization
) {

    /**
     * These have no replay buffer, so an action emitted while nothing collects the flow is
     * dropped.
     */
    private val loginBootstrapFlow = MutableSharedFlow<Login.Action>()
    private val registerBootstrapFlow = MutableSharedFlow<Register.Action>()

    internal val login =
        Login(phasedLogin, localization, { loginBootstrapFlow }) { _, effect, _ ->
            if (effect == Login.Wish.OpenRegister) {
                showRegister()
            }

            if (effect == Login.Effect.LoginSuccess) {
                // Clear the credentials once the user has logged in
                scope.launch {
                    // Empty updates are emitted in order, email first, then password.
                    loginBootstrapFlow.emit(Login.Wish.EmailUpdate(""))
                    loginBootstrapFlow.emit(Login.Wish.PasswordUpdate(""))
                }
            }

            null
        }

    private val registerPostprocessor: (Register.Action, Register.Effect, Register.State) -> Register.Action? =
        { _, effect, _ ->
            if (effect is Register.Effect.RegisterSuccess) {
                // Login is shown first. The registered email then reaches it asynchronously
                // through its flow.
                navigator.transitionModal(login)

                scope.launch {
                    loginBootstrapFlow.emit(Login.Action.RegisterSuccess(effect.email))
                }
            }

            null
        }

    internal val register =
        Register(phasedLogin, localization, { registerBootstrapFlow }, registerPostprocessor)

    fun showLogin() {
        navigator.transitionModal(login)
    }

    fun showRegister() {
        scope.launch {
            // The screen is cleared before the transition, in the same coroutine, so it opens
            // reset.
            registerBootstrapFlow.emit(Register.Action.Clear)
            navigator.transitionModal(register)
        }
    }
}
