package com.fenmetix.kmm.system.mvi.feature

import kotlinx.coroutines.flow.Flow

/**
 * The same as [BaseFeature] but with exposing strongly typed private state to post processor, actor, news publisher and reducer
 */
@Suppress("UNCHECKED_CAST")
open class PrivateStateFeature<Wish : Any, Action : Any, Effect : Any, State : Any, PrivateState : State,
        News : Any>(
    initialState: PrivateState,
    bootstrapper: (() -> Flow<Action>)? = null,
    actor: (PrivateState, Action) -> Flow<Effect>,
    reducer: (PrivateState, Effect) -> PrivateState,
    wishToAction: (Wish) -> Action,
    postProcessor: ((Action, Effect, PrivateState) -> Action?)? = null,
    newsPublisher: ((Action, Effect, PrivateState) -> News?)? = null,
) : BaseFeature<Wish, Action, Effect, State, News>(
    initialState,
    bootstrapper,
    wishToAction,
    actor as (State, Action) -> Flow<Effect>,
    reducer as (State, Effect) -> State,
    postProcessor as ((Action, Effect, State) -> Action?)?,
    newsPublisher as ((Action, Effect, State) -> News?)?
)
