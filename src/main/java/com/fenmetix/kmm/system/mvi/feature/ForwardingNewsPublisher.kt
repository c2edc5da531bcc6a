package com.fenmetix.kmm.system.mvi.feature

import kotlin.reflect.KClass
import kotlin.reflect.cast

/**
 * Simple implementation of news publisher that forwards actions as news
 *
 * @property newsActionClass Action class to forward as news
 */
class ForwardingNewsPublisher<in Action : Any, in Effect : Any, in State : Any, NewsAction : Any>(
    private val newsActionClass: KClass<NewsAction>
) : Function3<Action, Effect,
        State,
        NewsAction?> {


    /**
     * Effect and state are ignored. Any action that is an instance of newsActionClass, subclasses
     * included, is forwarded unchanged; every other action yields null.
     */
    override fun invoke(action: Action, effect: Effect, state: State): NewsAction? {
        return if (newsActionClass.isInstance(action)) newsActionClass.cast(action) else null
    }
}
