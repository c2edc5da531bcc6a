/*
 * Supplies the current instant behind an interface that clock classes implement.
 */
package com.fenmetix.kmm.system.utils.time

interface Clock {
	fun now(): kotlinx.datetime.Instant
}
