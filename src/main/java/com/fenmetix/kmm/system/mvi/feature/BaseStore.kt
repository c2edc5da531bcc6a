/*
 * Keeps one state value in a MutableStateFlow and exposes it read-only as a flow, as a current
 * value and through callback collection; subclasses write through _state.
 */
package com.fenmetix.kmm.system.mvi.feature

import com.fenmetix.kmm.system.mvi.Cancelable
import com.fenmetix.kmm.system.mvi.Store
import com.fenmetix.kmm.system.mvi.collect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@OptIn(InternalMviApi::class)
open class BaseStore<State : Any>(initialState: State) : Store<State> {
    /**
     * Assigning a value equal to the current one notifies no collectors.
     */
    protected val _state = MutableStateFlow(initialState)

    override val state: StateFlow<State>
        get() = _state

    override val currentState: State
        get() = _state.value

    override fun state(onEach: (State) -> Unit, onCompletion: (Throwable?) -> Unit): Cancelable =
        state.collect(onEach, onCompletion)


}
