/*
 * Combines posting and subscribing for events of one non-null type.
 */
package com.fenmetix.kmm.apps.utils.event

interface EventQueue<Event : Any> : EventSource<Event>, EventSink<Event>
