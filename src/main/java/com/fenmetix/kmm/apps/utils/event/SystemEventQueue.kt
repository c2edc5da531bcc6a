/*
 * Broadcasts system events to handlers registered via onEvent, each collecting one shared flow in
 * its own coroutine of the given scope.
 */
package com.fenmetix.kmm.apps.utils.event

import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SystemEventQueue(
    private val scope: CoroutineScope
) : EventQueue<SystemEvent> {

    private val _events = MutableSharedFlow<SystemEvent>(
        extraBufferCapacity = 10
    )

    override fun post(event: SystemEvent) {
        Napier.d("Posted event: $event")
        // With no replay, events posted before a handler subscribes are never delivered to it.
        _events.tryEmit(event)
    }

    override fun onEvent(block: suspend (SystemEvent) -> Unit) {
        scope.launch {
            _events.collect { event ->
                block(event)
            }
        }
    }
}
