/*
 * Registers a suspending handler invoked for each delivered event.
 */
package com.fenmetix.kmm.apps.utils.event

interface EventSource<Event : Any> {
    fun onEvent(block: suspend (Event) -> Unit)
}
