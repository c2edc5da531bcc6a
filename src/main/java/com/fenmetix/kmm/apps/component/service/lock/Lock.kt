package com.fenmetix.kmm.apps.component.service.lock

interface Lock {
    fun getLockNumber(): LockNumber
    suspend fun toggle(): Result
    fun getState(): State

    enum class Result {
        SUCCESS,
        ERROR,
    }

    /**
     * Only these two states exist, with no unknown or in-between state.
     */
    enum class State {
        LOCKED,
        UNLOCKED
    }
}
