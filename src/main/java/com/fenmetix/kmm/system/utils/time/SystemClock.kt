/*
 * Clock backed by the kotlinx-datetime system clock, giving the real current time.
 */
package com.fenmetix.kmm.system.utils.time

class SystemClock: Clock {
	override fun now(): kotlinx.datetime.Instant {
		return kotlinx.datetime.Clock.System.now()
	}
}
