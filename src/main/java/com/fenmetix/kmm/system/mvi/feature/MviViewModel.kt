/*
 * View model contract: a Store of state that takes UI events through dispatch and exposes one-off
 * live events as a flow or through callbacks.
 */
package com.fenmetix.kmm.system.mvi.feature

import com.fenmetix.kmm.system.mvi.Cancelable
import com.fenmetix.kmm.system.mvi.Store
import kotlinx.coroutines.flow.SharedFlow

@InternalMviApi
interface MviViewModel<UiEvent, State : Any, LiveEvent : Any> :
    Store<State> {
    fun dispatch(event: UiEvent)
    val singleLiveEvents: SharedFlow<LiveEvent>
    fun singleLiveEvents(onEach: (LiveEvent) -> Unit, onCompletion: (Throwable?) -> Unit): Cancelable
}
