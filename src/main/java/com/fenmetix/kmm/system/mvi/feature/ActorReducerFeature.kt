package com.fenmetix.kmm.system.mvi.feature

import kotlinx.coroutines.flow.Flow

/**
 * Facility for [BaseFeature] where wishes are passed to the actor as they are, without a separate action type.
 */
open class ActorReducerFeature<Wish : Any, Effect : Any, State : Any, News : Any>(
    initialState: State,
    bootstrapper: (() -> Flow<Wish>)? = null,
    actor: (State, Wish) -> Flow<Effect>,
    reducer: (State, Effect) -> State,
    newsPublisher: ((Wish, Effect, State) -> News?)? = null
) : BaseFeature<

        Wish,
        Wish,
        Effect,
        State,
        News>(

    initialState,
    bootstrapper,
    { wish -> wish },
    actor,
    reducer
, null, newsPublisher)
