/*
 * Returns the given instants in turn and restarts from the first after the last; with a and b,
 * calls give a, b, a.
 */
package com.fenmetix.kmm.system.utils.time

class ManualClock(
    private vararg val nowReturns: kotlinx.datetime.Instant
): Clock {
    private var currentNowIndex = 0
    override fun now(): kotlinx.datetime.Instant {
        // With no instants given, the first call throws ArrayIndexOutOfBoundsException.
        val next = nowReturns[currentNowIndex]
        currentNowIndex++
        if(currentNowIndex == nowReturns.size) {
            currentNowIndex = 0
        }
        return next
    }
}
