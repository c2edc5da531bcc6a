/*
 * Store whose state any caller can replace through set.
 */
package com.fenmetix.kmm.system.mvi.feature

open class MutableStore<State : Any>(initialState: State) : BaseStore<State>(initialState) {
    fun set(state: State) {
        _state.value = state
    }
}
