package com.fenmetix.kmm.system.mvi.feature

import com.fenmetix.kmm.system.mvi.Cancelable
import com.fenmetix.kmm.system.mvi.collect
import com.fenmetix.kmm.system.utils.LoggingExceptionHandler
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Base implementation of [Feature].
 *
 * The general idea is that a wish comes, it gets transformed into an action and is sent to the actor
 * The actor has a state as the first input parameter and the action as the second one.
 * Depending on the action, the actor does something (maybe async, that's why it returns Flow).
 * The effects are sent to reducer with the current state.
 * The reducer creates a new state
 * optionally you might add a post processor - a function that transforms previous action, the effect and the new state into a new action
 * optionally a news publisher which transforms previous action, the effect and the new state into a news item.
 *
 * @param initialState initial state of the store
 * @param bootstrapper a function that creates a flow on start
 * @param wishToAction a function that transforms user's [Wish] into an [Action]
 * @param actor function that receives [Action] and a state and
 * produces a flow of [Effect]
 * @param reducer pure function that receives an [Effect] and a state and
 * produces a new state
 * @param postProcessor function that returns actions to be send to [actor] after [reducer] is invoked
 * @param newsPublisher function that returns [News], if needed
 * @param Wish represents intentions of the user, e.g. clicking buttons
 * @param Action represents the action generated from [Wish]
 * @param State represents the complete state of the MVI triad
 * @param Effect represents the intermediate effect of an action needed to result in a new state
 * @param News represents the extra actions that fall out of the interface
 */
open class BaseFeature<
        Wish : Any,
        Action : Any,
        Effect : Any,
        State : Any,
        News : Any>(
    initialState: State,
    private val bootstrapper: (() -> Flow<Action>)? = null,
    private val wishToAction: (Wish) -> Action,
    private val actor: (State, Action) -> Flow<Effect>,
    private val reducer: (State, Effect) -> State,
    private val postProcessor: ((Action, Effect, State) -> Action?)? = null,
    private val newsPublisher: ((Action, Effect, State) -> News?)? = null
) : BaseStore<State>(initialState), Feature<Wish, State, News> {

    private var currentScope: CoroutineScope? = null

    /**
     * No replay or buffer, so news emitted while nobody collects is dropped, and emit suspends the
     * reducer's coroutine until every current collector has taken the item.
     */
    private val _news = MutableSharedFlow<News>()

    override val news: SharedFlow<News> = _news

    /**
     * @param onEach callback
     * @return Cancelable
     */
    fun news(onEach: (News) -> Unit, onCompletion: (cause: Throwable?) -> Unit): Cancelable =
        news.collect(onEach, onCompletion)

    /**
     * Start a feature
     */
    fun start(scope: CoroutineScope) {
        Napier.d("Feature $this started")
        currentScope = scope
        if (bootstrapper != null) {
            // Collection starts at once in the caller's thread, so bootstrap actions that need no
            // suspension run before start() returns.
            scope.launch(LoggingExceptionHandler(), CoroutineStart.UNDISPATCHED) {
                bootstrapper.invoke().collect {
                    invokeActor(it)
                }
            }
        }
    }

    /**
     * Propagate user's wish into actor
     *
     * @param wish Wish
     */
    override fun accept(wish: Wish) {
        Napier.d("accepting $wish")
        // UNDISPATCHED makes the actor run in the caller's thread up to its first suspension, so
        // it reads the state as of this call.
        invokeActor(wishToAction(wish), CoroutineStart.UNDISPATCHED)
    }

    private fun invokeActor(action: Action, start: CoroutineStart = CoroutineStart.DEFAULT) {
        Napier.d("action: $action")
        // Before start() there is no scope; the action is only logged and then dropped.
        if (currentScope == null) {
            Napier.e("Feature is not started")
        }
        currentScope?.launch(LoggingExceptionHandler(), start) {
            actor(_state.value, action).collect {
                invokeReducer(action, it)
            }
        }
    }

    internal suspend fun invokeReducer(action: Action, effect: Effect) {
        Napier.d("effect: ${effect::class}")
        // Reduces against the latest state, not the snapshot the actor was given, since other
        // actions may have changed it meanwhile.
        val state = reducer(_state.value, effect)
        Napier.d("New state: $state")
        _state.value = state
        // The state is assigned first, so the post processor and news publisher both read the
        // state this effect produced.
        invokePostProcessor(action, effect)
        invokeNewsPublisher(action, effect)
    }

    private suspend fun invokeNewsPublisher(action: Action, effect: Effect) {
        newsPublisher?.invoke(action, effect, _state.value)?.let {
            Napier.d(it.toString())
            _news.emit(it)
        }
    }

    /**
     * A follow-up action launches with DEFAULT start, so it is dispatched later rather than
     * running inside the current reduction.
     */
    private fun invokePostProcessor(action: Action, effect: Effect) {
        Napier.d("invokePostProcessor")
        postProcessor?.invoke(action, effect, _state.value)
            ?.let {
                invokeActor(it)
            }
    }
}
