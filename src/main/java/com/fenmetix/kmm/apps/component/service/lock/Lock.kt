/*
 * A numbered lock that exposes a LOCKED or UNLOCKED state, and whose toggle reports success or
 * error.
 */
package com.fenmetix.kmm.apps.component.service.lock

interface Lock {
    val lockNumber: LockNumber
    suspend fun toggle(): Result
    val state: State

    enum class Result {
        SUCCESS,
        ERROR,
    }

    enum class State {
        LOCKED,
        UNLOCKED
    }
}
