package com.fenmetix.kmm.system.mvi

import kotlinx.coroutines.flow.StateFlow

/**
 * Gives state both as a StateFlow and through callbacks that return a Cancelable.
 */
interface Store<out State> {
    /**
     * The current state
     */
    val currentState: State

    /**
     * A hot StateFlow that emits the current state and any state updates
     */
    val state: StateFlow<State>

    /**
     * Subscribe [onEach] to state changes and receive a completion signal
     */
    fun state(onEach: (State) -> Unit, onCompletion: (Throwable?) -> Unit): Cancelable
}
