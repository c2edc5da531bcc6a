/*
 * Accepts events of a non-null type posted by producers.
 */
package com.fenmetix.kmm.apps.utils.event

interface EventSink<Event : Any> {
    fun post(event: Event)
}
