/*
 * Runs a support-message form as an MVI feature. Wishes pass through unchanged as actions, and the
 * actor turns each action into a flow of effects. The reducer folds those effects into State, and
 * the news publisher maps some of them to one-off News. State holds the SupportMessage being
 * edited plus progress and enabled flags. Cancel and a successful send both rebuild State from the
 * service's current support message.
 */
package com.fenmetix.kmm.apps.features

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.service.FeedbackService
import com.fenmetix.kmm.apps.platform.utils.LocalizationKey
import com.fenmetix.kmm.system.domain.model.SupportMessage
import com.fenmetix.kmm.system.mvi.feature.BaseFeature
import com.fenmetix.kmm.system.utils.Localization
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

class AppSuportFeature(
    val service: FeedbackService,
    val localization: Localization,
    bootstrapper: (() -> Flow<Action>)? = null,
    postprocessor: ((Action, Effect, State) -> Action?)? = null
) : BaseFeature<AppSuportFeature.Wish, AppSuportFeature.Action, AppSuportFeature.Effect, AppSuportFeature.State, AppSuportFeature.News>(
    initialState = State(support = service.getAppSupport(), progress = false, enabled = false),
    bootstrapper = bootstrapper,
    wishToAction = { it },
    postProcessor = postprocessor,
    actor = AppSuportFeatureActor(service, localization),
    reducer = AppSuportFeatureReducer(service),
    newsPublisher = AppSuportFeatureNewsPublisher(localization)
) {
    sealed interface Action

    // Wish is both an Action and an Effect, so the actor can forward non-Send wishes as they are
    // and the reducer and publisher match them directly.
    sealed class Wish : Action, Effect {
        data class MessageUpdate(val value: String) : Wish()
        data class NameUpdate(val value: String) : Wish()
        data class EmailUpdate(val value: String) : Wish()
        object Send : Wish()
        object Cancel : Wish()
    }

    sealed interface Effect {

        object APISuccess : Effect
        data class APIFailed(val message: String) : Effect

        sealed class SupportError(open val message: LocalizationKey) : Effect {
            object Email : SupportError(Strings.register_error_invalid_email)
        }
    }

    data class State(
        val support: SupportMessage,
        val progress: Boolean,
        val enabled: Boolean
    )

    sealed class News {
        data class Info(val message: String) : News()
        data class Close(val message: String?) : News()
    }

    private class AppSuportFeatureActor(
        val service: FeedbackService,
        val localization: Localization
    ) : (State, Action) -> Flow<Effect> {

        override fun invoke(state: State, action: Action): Flow<Effect> {
            return when (action) {
                is Wish.Send -> flow {
                    // When the validator returns an effect, only that effect is emitted and the
                    // flow ends, so progress is never set and the service is not called.
                    val error = SupportInputValidator(state)
                    error?.let {
                        emit(it)
                        return@flow
                    }

                    // Send reaches the reducer first and shows progress; the outcome effect
                    // then ends it.
                    emit(action)
                    val result = service.sendSupportMessage(state.support)
                    val e = when (result) {
                        CommonResult.Success -> {
                            Effect.APISuccess
                        }

                        CommonResult.Fail.ServiceNotAvailable -> {
                            // Failure text is localized here, so the news publisher can forward
                            // APIFailed.message unchanged.
                            Effect.APIFailed(localization.localize(Strings.error_service_not_available.value))
                        }

                        CommonResult.Fail.NoInternet -> {
                            Effect.APIFailed(localization.localize(Strings.error_no_internet_connection.value))
                        }
                    }

                    emit(e)
                }

                is Effect -> flowOf(action)
            }
        }
    }

    private class AppSuportFeatureReducer(val service: FeedbackService) :
        (State, Effect) -> State {

        override fun invoke(state: State, effect: Effect): State {
            return when (effect) {
                is Wish.MessageUpdate -> {
                    val changeMessage: SupportMessage = state.support.copy(message = effect.value)
                    // enabled depends only on message and email, so it is recomputed here and on
                    // email updates but not on name updates.
                    state.copy(support = changeMessage, enabled = checkContent(changeMessage))
                }

                is Wish.NameUpdate -> state.copy(support = state.support.copy(name = effect.value))
                is Wish.EmailUpdate -> {
                    val changeEmail: SupportMessage = state.support.copy(email = effect.value)
                    state.copy(support = changeEmail, enabled = checkContent(changeEmail))
                }

                is Wish.Send -> state.copy(progress = true)
                is Wish.Cancel -> {
                    State(service.getAppSupport(), false, false)
                }

                is Effect.APIFailed -> {
                    // Only progress is cleared; the typed message stays so the user can send
                    // again.
                    state.copy(progress = false)
                }

                Effect.APISuccess -> {
                    // A successful send drops the user's edits and reloads from the service, with
                    // the form disabled again.
                    State(service.getAppSupport(), false, false)
                }

                is Effect.SupportError -> {
                    // Validation errors leave state untouched; they reach the user only as News.
                    state
                }
            }
        }

        /**
         * Requires only that both fields are non-empty; for example, message "hi" with email ""
         * gives false, and any non-empty email with it gives true.
         */
        private fun checkContent(support: SupportMessage): Boolean {
            return support.message.isNotEmpty() &&
                    support.email.isNotEmpty()
        }
    }

    private class AppSuportFeatureNewsPublisher(
        val localization: Localization
    ) :
        (Action, Effect, State) -> News? {
        override fun invoke(action: Action, effect: Effect, state: State): News? {
            // Matches on the effect alone: Cancel closes with no text, success closes with a
            // thank-you, failures and validation errors become Info, and all other effects yield
            // no news.
            return when (effect) {
                is Wish.Cancel -> {
                    News.Close(null)
                }

                is Effect.APISuccess -> {
                    News.Close(localization.localize(Strings.support_thx_message.value))
                }

                is Effect.APIFailed -> {
                    News.Info(effect.message)
                }

                is Effect.SupportError -> {
                    // SupportError carries a localization key rather than text, so it is localized
                    // here, unlike APIFailed.
                    News.Info(effect.message.localize(localization))
                }

                else -> null
            }
        }
    }
}
