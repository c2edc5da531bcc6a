/*
 * Checks the CET conversions, a ticking SystemClock, a scheduled task, the timeout check, and a
 * ManualClock that replays fixed times.
 */
package com.fenmetix.utils.time

import java.time.LocalDateTime
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeTest {
    @Test
    fun clocksTickScheduleAndConvertCentralEuropeanTime() {
        // 01:00 on 1 January 1970 in CET is midnight UTC, epoch 0.
        assertEquals(0L, LocalTimeUtils.localDateTimetoMillisCET(LocalDateTime.of(1970, 1, 1, 1, 0)))
        // 1719835200000 ms is 12:00 UTC on 1 July 2024. The expected 13:00 shows a one-hour offset
        // applied even in summer.
        assertEquals(LocalDateTime.of(2024, 7, 1, 13, 0), LocalTimeUtils.longToLocalDateTimeCET(1719835200000))

        val ticks = CountDownLatch(3)
        // The clock ticks every 10 ms once started, and the latch waits for three ticks to reach
        // the registered listener.
        val ticker = SystemClock(10, TimeUnit.MILLISECONDS).apply { register { ticks.countDown() }; start() }
        assertTrue(ticks.await(5, TimeUnit.SECONDS))
        ticker.stop()
        val scheduled = CountDownLatch(1)
        SystemClock().schedule(20) { scheduled.countDown() }
        assertTrue(scheduled.await(5, TimeUnit.SECONDS))
        // A start 100 ms ago with a 50 ms timeout has run out. A start now with a one-minute
        // timeout has not.
        assertTrue(SystemClock.isTimeoutReached(System.currentTimeMillis() - 100, 50))
        assertFalse(SystemClock.isTimeoutReached(System.currentTimeMillis(), 60_000))

        val manual = ManualClock(5L, 7L)
        var elapsed = 0
        manual.register { elapsed++ }
        // elapseTime calls the registered listener once and does not take a value from the clock's
        // list.
        manual.elapseTime()
        // The values 5 and 7 are handed out in turn and then start over.
        assertEquals(listOf(5L, 7L, 5L), List(3) { manual.currentTimeMillis() })
        assertEquals(1, elapsed)
    }
}
