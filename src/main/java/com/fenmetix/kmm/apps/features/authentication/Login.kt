/*
 * Runs the login screen as a state machine on top of BaseFeature. Wishes pass through unchanged as
 * actions, the actor turns each action into a flow of effects, the reducer folds the effects into
 * State, and the news publisher turns effects, or failing that the triggering action, into one-off
 * News. Several Wish objects also implement Effect, so plain input edits are emitted by the actor
 * as they are and applied by the reducer. Login progress and results come from PhasedLogin phases,
 * each mapped to localized text.
 */
package com.fenmetix.kmm.apps.features.authentication

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.authentication.PhasedLogin
import com.fenmetix.kmm.apps.component.authentication.ResendConfirmationResult
import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.platform.replacePlaceholder
import com.fenmetix.kmm.apps.platform.utils.LocalizationKey
import com.fenmetix.kmm.system.mvi.feature.BaseFeature
import com.fenmetix.kmm.system.utils.Localization
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Bootstrapper and postprocessor are optional and handed to BaseFeature as given; the news
 * publisher receives login_error_title as the title for error and not-confirmed news.
 */
class Login(
    phasedLogin: PhasedLogin,
    localization: Localization,
    bootstrapper: (() -> Flow<Login.Action>)? = null,
    postprocessor: ((Login.Action, Login.Effect, Login.State) -> Login.Action?)? = null
) : BaseFeature<Login.Wish, Login.Action, Login.Effect, Login.State, Login.News>(
    initialState = Login.emptyState,
    bootstrapper = bootstrapper,
    wishToAction = { it },
    actor = Login.LoginActor(phasedLogin, localization),
    reducer = Login.LoginReducer(),
    postProcessor = postprocessor,
    newsPublisher = Login.LoginNewsPublisher(localization, Strings.login_error_title),
) {

    companion object {
        /**
         * Starts with blank email and password, no progress text and the password hidden.
         */
        val emptyState = State("", "", null, false)
    }

    data class State(
        val email: String,
        val password: String,
        val progress: String?,
        val showPassword: Boolean
    )

    sealed interface Action {
        data class RegisterSuccess(val email: Email) : Action
    }

    // Wish extends Action, which is why wishToAction can be the identity function.
    sealed class Wish : Action {
        data class EmailUpdate(val value: String) : Wish(), Effect
        data class PasswordUpdate(val value: String) : Wish(), Effect
        object LoginPressed : Wish()
        object TogglePassword : Wish(), Effect
        object ForgotPassword : Wish(), Effect
        object OpenRegister : Wish(), Effect
        data class ResendConfirmation(val email: Email) : Wish()
    }

    sealed interface Effect {
        data class UpdateProgress(val value: String?) : Effect
        object LoginSuccess : Effect
        data class LoginFailed(val message: String) : Effect
        data class UserNotConfirmed(val message: String) : Effect
        object ResendConfirmationMailSuccessful : Effect
        object ResendConfirmationMailFail : Effect
    }

    sealed class News {
        object Close : News()
        data class Info(val message: String, val title: String?) : News()
        data class Error(val message: String, val title: String?) : News()
        data class UserNotConfirmed(val message: String, val title: String?) : News()
        data class Toast(val message: String) : News()
        data class OpenForgotPassword(val email: Email) : News()
    }

    private class LoginActor(
        private val phasedLogin: PhasedLogin,
        private val localization: Localization
    ) : (State, Action) -> Flow<Effect> {

        /**
         * PasswordResetRequired maps to Wish.ForgotPassword, which is itself an Effect: the
         * reducer keeps the state, and the news publisher opens the forgot-password screen with
         * the current email.
         */
        private fun toEffect(result: PhasedLogin.Phase): Effect = when (result) {
            PhasedLogin.Phase.Verify -> Effect.UpdateProgress(Strings.login_progress_verify.localize(localization))
            PhasedLogin.Phase.LoggingIn -> Effect.UpdateProgress(Strings.login_progress_logging_in.localize(localization))
            PhasedLogin.Phase.Result.Success -> Effect.LoginSuccess
            PhasedLogin.Phase.Result.Fail.UserNotConfirmed -> Effect.UserNotConfirmed(Strings.login_error_user_not_confirmed.localize(localization))
            PhasedLogin.Phase.Result.Fail.UserOrPasswordWrong -> Effect.LoginFailed(Strings.login_error_user_or_pw_wrong.localize(localization))
            PhasedLogin.Phase.Result.Fail.ServiceNotAvailable -> Effect.LoginFailed(Strings.error_service_not_available.localize(localization))
            PhasedLogin.Phase.Result.Fail.NoInternet -> Effect.LoginFailed(Strings.error_no_internet_connection.localize(localization))
            PhasedLogin.Phase.Result.Fail.PasswordResetRequired -> Wish.ForgotPassword
        }

        /**
         * Every CommonResult.Fail collapses into the same fail effect, so the failure's details do
         * not reach the UI.
         */
        private fun toEffect(result: ResendConfirmationResult): Effect = when (result) {
            is CommonResult.Fail -> Effect.ResendConfirmationMailFail
            CommonResult.Success -> Effect.ResendConfirmationMailSuccessful
        }

        override fun invoke(
            state: State,
            action: Action
        ): Flow<Effect> {
            // Wishes that are also Effects (EmailUpdate, PasswordUpdate, TogglePassword,
            // ForgotPassword, OpenRegister) are emitted unchanged; RegisterSuccess becomes an
            // EmailUpdate, so the email field is filled in after registration.
            return when (action) {
                is Effect -> flowOf(action)
                // Uses the email and password held in state at the time of the press; each phase
                // the login flow emits becomes one effect, so progress texts arrive before the
                // final result.
                Wish.LoginPressed -> phasedLogin.login(Email(state.email), Password(state.password))
                    .map { toEffect(it) }
                is Action.RegisterSuccess -> flowOf(Wish.EmailUpdate(action.email.value))
                is Wish.ResendConfirmation -> flow {
                    // The resend call is made only when the flow is collected, and it emits
                    // exactly one effect.
                    emit(toEffect(phasedLogin.resendConfirmationMail(action.email)))
                }
            }
        }
    }

    // Every result effect clears progress, so the progress text disappears on login success,
    // failure, unconfirmed user or either resend outcome.
    private class LoginReducer : (State, Effect) -> State {
        override fun invoke(
            state: State,
            effect: Effect
        ): State = when (effect) {
            is Wish.EmailUpdate -> state.copy(email = effect.value)
            is Wish.PasswordUpdate -> state.copy(password = effect.value)
            Wish.TogglePassword -> state.copy(showPassword = !state.showPassword)
            // ForgotPassword and OpenRegister leave state unchanged; ForgotPassword only matters
            // to the news publisher, while OpenRegister produces no news here either.
            Wish.ForgotPassword -> state
            Wish.OpenRegister -> state
            is Effect.UpdateProgress -> state.copy(progress = effect.value)
            Effect.LoginSuccess -> state.copy(progress = null)
            is Effect.LoginFailed -> state.copy(progress = null)
            is Effect.UserNotConfirmed -> state.copy(progress = null)
            Effect.ResendConfirmationMailFail -> state.copy(progress = null)
            Effect.ResendConfirmationMailSuccessful -> state.copy(progress = null)
        }
    }

    private class LoginNewsPublisher(
        private val localization: Localization,
        private val loginFailedTitle: LocalizationKey,
    ) : (Action, Effect, State) -> News? {

        /**
         * Effects without their own case (UpdateProgress, EmailUpdate, PasswordUpdate,
         * TogglePassword, OpenRegister) fall through to evaluate on the action. For example, a
         * RegisterSuccess action reaches this point as an EmailUpdate effect and yields an Info
         * news.
         */
        override fun invoke(
            action: Action,
            effect: Effect,
            state: State
        ): News? = when (effect) {
            is Effect.LoginFailed -> News.Error(effect.message, loginFailedTitle.localize(localization))
            Effect.LoginSuccess -> News.Close
            // Builds the Email from the email field of the state passed to the publisher.
            Wish.ForgotPassword -> News.OpenForgotPassword(Email(state.email))
            Effect.ResendConfirmationMailSuccessful -> News.Toast(
                Strings.login_resend_confimation_mail_successful.localize(localization))
            Effect.ResendConfirmationMailFail -> News.Error(
                Strings.login_error_resend_confimation_mail.localize(localization),
                loginFailedTitle.localize(localization))
            is Effect.UserNotConfirmed -> News.UserNotConfirmed(effect.message, loginFailedTitle.localize(localization))
            else -> evaluate(action)
        }

        /**
         * For RegisterSuccess, the registered email is substituted into the localized message with
         * replacePlaceholder; every other action returns null, so no news is published.
         */
        private fun evaluate(action: Action): News? = when (action) {
            is Action.RegisterSuccess -> News.Info(
                Strings.login_register_sucess_message.localize(localization).replacePlaceholder(action.email.value),
                Strings.login_register_success_title.localize(localization)
            )
            else -> null
        }
    }
}
