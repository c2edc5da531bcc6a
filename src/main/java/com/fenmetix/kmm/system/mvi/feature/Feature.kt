package com.fenmetix.kmm.system.mvi.feature

import com.fenmetix.kmm.system.mvi.Store
import kotlinx.coroutines.flow.SharedFlow

/**
 * Adds one-off news to the store's state; wishes enter only through accept.
 */
@InternalMviApi
interface Feature<Wish : Any, out State : Any, out News : Any> : Store<State> {
    /**
     * @property news A hot Flow of side effects acting as a notifying mechanism for single-time events.
     */
    val news: SharedFlow<News>

    /**
     * Accepts and processes [Wish] sent from UI
     */
    fun accept(wish: Wish)
}
