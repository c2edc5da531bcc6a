/*
 * Bridges a Flow to plain callbacks: collection runs in a new main scope, each item goes to
 * onEach, and normal end or any thrown error goes to onCompletion. The returned Cancelable cancels
 * that scope.
 */
package com.fenmetix.kmm.system.mvi

import com.fenmetix.kmm.system.utils.LoggingExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

fun <T> Flow<T>.collect(
    onEach: (T) -> Unit,
    onCompletion: (Throwable?) -> Unit
): Cancelable {
    val scope = MainScope()

    // UNDISPATCHED starts collecting at once in the calling thread, up to the first suspension.
    scope.launch(LoggingExceptionHandler(), CoroutineStart.UNDISPATCHED) {
        try {
            collect { onEach(it) }
            onCompletion(null)
        }
        catch (e: Throwable) {
            // Cancelling the scope makes collection throw CancellationException, which also lands
            // here.
            onCompletion(e)
        }
    }

    return object : Cancelable {
        override fun cancel() {
            scope.cancel()
        }
    }
}
