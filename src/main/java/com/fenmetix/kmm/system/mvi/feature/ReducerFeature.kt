package com.fenmetix.kmm.system.mvi.feature

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Feature that passes wishes directly to the reducer
 *
 * @param initialState Initial state
 * @param bootstrapper Bootstrapper to fetch some data to initialize your source
 * @param reducer A function that takes current state, an effect and returns new state
 * @param newsPublisher Function that maps wish, current state to news
 */
@InternalMviApi
open class ReducerFeature<Wish : Any, State : Any, News : Any>(
    initialState: State,
    reducer: (State, Wish) -> State,
    bootstrapper: (() -> Flow<Wish>)? = null,
    newsPublisher: SimpleNewsPublisher<Wish, State, News>? = null
) : BaseFeature<Wish, Wish, Wish, State, News>(
    initialState = initialState,
    bootstrapper = bootstrapper,
    wishToAction = { it },
    actor = BypassActor(),
    reducer = reducer,
    newsPublisher = newsPublisher
) {

    /**
     * Bypass actor, sending wish as effect directly to reducer
     */
    class BypassActor<State : Any, Wish : Any> : Function2<State, Wish, Flow<Wish>> {
        /**
         * The state is ignored and each wish yields exactly one effect, the wish itself. Because
         * wishToAction is also the identity, Wish, Action and Effect are the same value
         * throughout.
         */
        override fun invoke(state: State, wish: Wish): Flow<Wish> = flowOf(wish)
    }

    /**
     * A specific news publisher that maps a wish to news. It is useful if you operate with one type of action: wish and doesn't have any other actions
     *
     * @see newsPublisher
     */
    abstract class SimpleNewsPublisher<in Wish : Any, in State : Any, out News> : Function3<Wish, Wish, State, News?> {

        /**
         * Subclasses implement only this form. The three-argument overload passes the action as
         * the wish and drops the effect, since in this feature both hold the same wish.
         */
        abstract operator fun invoke(wish: Wish, state: State): News?

        override fun invoke(wish: Wish, effect: Wish, state: State): News? = invoke(wish, state)
    }
}
