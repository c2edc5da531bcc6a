/*
 * Runs a feedback form as a state machine. Wishes pass unchanged as actions, and the actor turns
 * each action into a flow of effects. The reducer folds each effect into State, and the news
 * publisher maps effects to one-off News. Send first emits itself, which the reducer turns into
 * progress = true, and then emits APISuccess or APIFailed. Success and Cancel both reset the
 * stored feedback through the service and reload it into State, just as the initial state is
 * loaded.
 */
package com.fenmetix.kmm.apps.features

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.service.FeedbackService
import com.fenmetix.kmm.system.domain.model.Feedback
import com.fenmetix.kmm.system.domain.model.Rating
import com.fenmetix.kmm.system.mvi.feature.BaseFeature
import com.fenmetix.kmm.system.utils.Localization
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

class FeedbackFeature(
    val service: FeedbackService,
    val localization: Localization,
    bootstrapper: (() -> Flow<Action>)? = null,
    postprocessor: ((Action, Effect, State) -> Action?)? = null
) : BaseFeature<FeedbackFeature.Wish, FeedbackFeature.Action, FeedbackFeature.Effect, FeedbackFeature.State, FeedbackFeature.News>(
    initialState = State(feedback = service.getFeedback(), progress = false),
    bootstrapper = bootstrapper,
    wishToAction = { wish ->
        wish
    },
    actor = FeedbackFeatureActor(service, localization),
    reducer = FeedbackFeatureReducer(service),
    postProcessor = postprocessor,
    newsPublisher = FeedbackFeatureNewsPublisher(localization)
) {

    sealed interface Action

    data class State(val feedback: Feedback, val progress: Boolean)

    // Wish implements both Action and Effect. So RatingChanged and MessageUpdate, which have no
    // actor branch of their own, pass through the actor's Effect branch unchanged and reach the
    // reducer directly.
    sealed class Wish : Action, Effect {
        data class RatingChanged(val value: Rating) : Wish()
        data class MessageUpdate(val value: String) : Wish()
        object Send : Wish()
        object Cancel : Wish()
    }

    sealed interface Effect {
        object APISuccess : Effect
        data class APIFailed(val message: String) : Effect
    }

    sealed class News {
        data class Close(val message: String?) : News()
        data class Info(val message: String) : News()
    }

    private class FeedbackFeatureActor(
        private val service: FeedbackService,
        private val localization: Localization
    ) :
        (State, Action) -> Flow<Effect> {

        override fun invoke(state: State, action: Action): Flow<Effect> {

            // The when covers every Action because each Wish is also an Effect. Send and Cancel
            // are matched before the Effect branch, so they never reach flowOf.
            return when (action) {
                is Wish.Send -> flow {
                    emit(action)
                    val result = service.sendFeedback(state.feedback)

                    val effect = when (result) {
                        CommonResult.Success -> {
                            // The reset happens before APISuccess is emitted, so the reducer's
                            // getFeedback call for APISuccess reads the already reset feedback.
                            service.resetFeedback()
                            Effect.APISuccess
                        }
                        CommonResult.Fail.ServiceNotAvailable -> Effect.APIFailed(
                            message = localization.localize(
                                Strings.error_service_not_available.value
                            )
                        )
                        CommonResult.Fail.NoInternet -> Effect.APIFailed(
                            message = localization.localize(
                                Strings.error_no_internet_connection.value
                            )
                        )
                    }
                    emit(effect)
                }
                is Wish.Cancel -> flow {
                    // Resetting before emitting Cancel means the State that the reducer rebuilds
                    // from getFeedback already holds the cleared feedback.
                    service.resetFeedback()
                    emit(action)
                }
                is Effect -> {
                    flowOf(action)
                }
            }
        }
    }

    private class FeedbackFeatureReducer(val service: FeedbackService) :
        (State, Effect) -> State {

        override fun invoke(state: State, effect: Effect): State {
            // RatingChanged and MessageUpdate only change the in-memory copy; the service sees
            // those edits only when Send passes state.feedback to sendFeedback. APIFailed keeps
            // the edited feedback and only clears progress.
            return when (effect) {
                is Wish.RatingChanged -> state.copy(
                    feedback = state.feedback.copy(rating = effect.value)
                )
                is Wish.MessageUpdate -> state.copy(
                    feedback = state.feedback.copy(message = effect.value)
                )
                is Wish.Send -> state.copy(
                    progress = true
                )
                is Wish.Cancel -> State(
                    feedback = service.getFeedback(),
                    progress = false
                )
                is Effect.APIFailed -> state.copy(
                    progress = false
                )
                // Success drops the edited state and loads a fresh one from the service, in the
                // same way as Cancel.
                Effect.APISuccess -> State(
                    feedback = service.getFeedback(),
                    progress = false
                )
            }
        }

    }

    private class FeedbackFeatureNewsPublisher(val localization: Localization) :
        (Action, Effect, State) -> News? {

        override fun invoke(action: Action, effect: Effect, state: State): News? {
            // Cancel closes with no message, and APISuccess closes with a localized thank-you
            // text. APIFailed shows its already localized error as Info without closing, and every
            // other effect gives no news.
            return when (effect) {
                is Wish.Cancel -> News.Close(message = null)
                is Effect.APISuccess -> News.Close(
                    message = localization.localize(
                        Strings.feedback_thx_message.value
                    )
                )
                is Effect.APIFailed -> News.Info(
                    message = effect.message
                )
                else -> null
            }
        }
    }
}
