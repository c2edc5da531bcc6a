/*
 * Registration screen logic built on BaseFeature, an MVI pipeline. Wishes pass unchanged into
 * actions. RegisterActor turns each action into a flow of effects, and RegisterReducer folds those
 * effects into State. RegisterNewsPublisher turns registration errors into localized News.Error
 * events. The feature starts from emptyState, and Clear returns it there.
 */
package com.fenmetix.kmm.apps.features.authentication.register

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.authentication.Account
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.authentication.MessageKeyFail
import com.fenmetix.kmm.apps.component.authentication.RegisterResult
import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.platform.replacePlaceholder
import com.fenmetix.kmm.apps.platform.utils.LocalizationKey
import com.fenmetix.kmm.system.mvi.feature.BaseFeature
import com.fenmetix.kmm.system.utils.Localization
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * The bootstrapper and postProcessor are optional and passed through as given. The identity
 * wishToAction works because every Wish is also an Action.
 */
class Register(
    account: Account,
    localization: Localization,
    bootstrapper: (() -> Flow<Action>)? = null,
    postProcessor: ((Action, Effect, State) -> Action?)? = null
) : BaseFeature<Register.Wish, Register.Action, Register.Effect, Register.State, Register.News>(
    initialState = emptyState,
    bootstrapper = bootstrapper,
    wishToAction = { it },
    actor = RegisterActor(account, localization),
    reducer = RegisterReducer(),
    postProcessor = postProcessor,
    newsPublisher = RegisterNewsPublisher(localization = localization, registerErrorTitle = Strings.register_error_title)
) {

    // progress holds the localized text shown while registration runs, and null when nothing is
    // running. registerEnabled is recomputed only when either consent flag is toggled.
    data class State(
        val email: String,
        val password: String,
        val passwordRetype: String,
        val showPassword: Boolean,
        val showPasswordRetype: Boolean,
        val termsOfServiceAccepted: Boolean,
        val dataPolicyAccepted: Boolean,
        val registerEnabled: Boolean,
        val progress: String?
    )

    // Every wish except RegisterPressed also implements Effect, so the actor forwards it unchanged
    // and the reducer applies it directly. RegisterPressed is the only wish that needs work in the
    // actor.
    sealed class Wish : Action {
        data class EmailUpdate(val value: String) : Wish(), Effect
        data class PasswordUpdate(val value: String) : Wish(), Effect
        data class PasswordRetypeUpdate(val value: String) : Wish(), Effect
        object TogglePassword : Wish(), Effect
        object TogglePasswordRetype : Wish(), Effect
        object ToggleTermsOfService : Wish(), Effect
        object ToggleDataPolicy : Wish(), Effect
        object RegisterPressed : Wish()
    }

    sealed interface Action {
        /**
         * Clear is both an Action and an Effect, so the actor forwards it and the reducer replaces
         * the whole state with emptyState.
         */
        object Clear : Action, Effect
    }

    sealed interface Effect {
        data class ProgressUpdate(val progress: String?) : Effect
        /**
         * Each subtype carries the localization key for its error message. Registration carries
         * whatever key the account failure returned.
         */
        sealed class RegisterError(open val message: LocalizationKey) : Effect {
            object Email : RegisterError(message = Strings.register_error_invalid_email)
            object PasswordMissmatch : RegisterError(message = Strings.register_error_password_missmatch)
            object PasswordTooShort : RegisterError(message = Strings.register_error_password_too_short)
            object UserExists : RegisterError(message = Strings.register_error_user_exists)
            data class Registration(override val message: LocalizationKey) : RegisterError(message = message)
        }

        data class RegisterSuccess(val email: Email) : Effect
    }

    sealed class News {
        data class Error(
            val title: String,
            val message: String
        ) : News()
    }

    private class RegisterActor(
        private val account: Account,
        private val localization: Localization
    ) : (State, Action) -> Flow<Effect> {
        /**
         * This when is exhaustive over the sealed Action. RegisterPressed gets its own branch, and
         * every other action is an Effect that is re-emitted as a single-item flow.
         */
        override fun invoke(state: State, action: Action): Flow<Effect> = when (action) {
            // A non-null result from RegisterInputValidator is emitted as the only effect, so the
            // account is never called on invalid input.
            Wish.RegisterPressed -> flow {
                // validate input
                val error = RegisterInputValidator(state = state)
                when (error) {
                    null -> register(this, state = state)

                    else -> emit(error)
                }
            }

            is Effect -> flowOf(action)
        }

        suspend fun register(collector: FlowCollector<Effect>, state: State) {
            val progress = Strings.register_progress.localize(localization = localization)
            collector.emit(Effect.ProgressUpdate(progress = progress))
            val email = Email(state.email.lowercase())
            val result = account.register(email = email, password = Password(state.password))
            collector.emit(Effect.ProgressUpdate(progress = null))

            // A generic failure forwards its own message key. A user-exists failure becomes the
            // dedicated UserExists error, whose text the news publisher fills with the email.
            when (result) {
                CommonResult.Success -> {
                    collector.emit(Effect.RegisterSuccess(email = email))
                }

                is CommonResult.Fail -> {
                    collector.emit(Effect.RegisterError.Registration(message = result.message))
                }

                RegisterResult.Fail.UserExists -> collector.emit(Effect.RegisterError.UserExists)
            }
        }
    }

    private class RegisterReducer : (State, Effect) -> State {

        /**
         * RegisterError and RegisterSuccess leave the state as it is. Only errors lead to News
         * here.
         */
        override fun invoke(state: State, effect: Effect): State = when (effect) {
            is Wish.EmailUpdate -> state.copy(email = effect.value)
            is Wish.PasswordRetypeUpdate -> state.copy(passwordRetype = effect.value)
            is Wish.PasswordUpdate -> state.copy(password = effect.value)
            Wish.TogglePassword -> state.copy(showPassword = !state.showPassword)
            Wish.TogglePasswordRetype -> state.copy(showPasswordRetype = !state.showPasswordRetype)
            Wish.ToggleTermsOfService -> state.copy(
                termsOfServiceAccepted = !state.termsOfServiceAccepted
            ).determineRegisterEnabled()

            Wish.ToggleDataPolicy -> state.copy(dataPolicyAccepted = !state.dataPolicyAccepted).determineRegisterEnabled()
            is Effect.ProgressUpdate -> state.copy(progress = effect.progress)
            is Effect.RegisterError, is Effect.RegisterSuccess -> state
            is Action.Clear -> emptyState
        }

        /**
         * Registering is enabled only when both consents are accepted. For example, with terms
         * true and policy false the result is false, and toggling the policy then makes it true.
         * The email and password fields are not considered.
         */
        private fun State.determineRegisterEnabled(): State = copy(
            registerEnabled = termsOfServiceAccepted && dataPolicyAccepted
        )
    }

    private class RegisterNewsPublisher(
        private val localization: Localization,
        private val registerErrorTitle: LocalizationKey
    ) : (Action, Effect, State) -> News? {

        /**
         * The UserExists branch must come before the general RegisterError branch, because when
         * takes the first match. Its localized message has its placeholder replaced with
         * state.email as passed in, which is not lowercased.
         */
        override fun invoke(action: Action, effect: Effect, state: State): News? = when (effect) {
            is Effect.RegisterError.UserExists ->
                News.Error(
                    title = registerErrorTitle.localize(localization = localization),
                    message = effect.message.localize(localization = localization).replacePlaceholder(state.email)
                )

            is Effect.RegisterError -> News.Error(title = registerErrorTitle.localize(localization = localization),
                message = effect.message.localize(localization = localization))

            else -> null
        }
    }

    companion object {
        /**
         * This state is used both as the initial state and as the reset target for Clear.
         */
        val emptyState = State(
            email = "",
            password = "",
            passwordRetype = "",
            showPassword = false,
            showPasswordRetype = false,
            termsOfServiceAccepted = false,
            dataPolicyAccepted = false,
            registerEnabled = false,
            progress = null
        )
    }
}
