/*
 * Checks BlockingRetrier and AsyncRetrier. retryOnNull repeats the block until it returns
 * non-null, calling the first callback for each null and the second with the result.
 * retryOnException repeats only for exceptions its predicate accepts and returns null for any
 * other. A ManualClock records the blocking waits instead of sleeping.
 */
package com.fenmetix.utils.retry

import com.fenmetix.utils.time.ManualClock
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RetrierTest {
    @Test
    fun retriersRepeatUntilResultOrStop() {
        val clock = ManualClock(1L)
        val blocking = BlockingRetrier(250, clock)
        var tries = 0
        var nulls = 0
        var got: String? = null
        blocking.retryOnNull({ nulls++ }, { r: String -> got = r }) { if (++tries < 3) null else "third" }
        // Two nulls come before "third", so the null callback ran twice.
        assertEquals("third" to 2, got to nulls)
        // The clock's last recorded sleep is the 250 ms interval given to the retrier.
        assertEquals(250L, clock.lastSleepTime)

        tries = 0
        assertEquals(3, blocking.retryOnException(null, "io", { it is IOException }) { if (++tries < 3) throw IOException("down") else tries })
        // IllegalStateException fails the IOException predicate, so there is no retry and null is
        // returned.
        assertNull(blocking.retryOnException<Int>(null, "state", { it is IOException }) { throw IllegalStateException("fatal") })
        tries = 0
        assertEquals("ok", blocking.retryOnAnyException(warningMsg = "any") { if (++tries < 2) error("once") else "ok" })

        val async = AsyncRetrier(10)
        val done = CountDownLatch(1)
        var asyncTries = 0
        // The async retrier runs the block off the test thread. The latch waits for onSuccess,
        // which comes after the fourth try.
        async.retryOnNull<Int>(onSuccess = { done.countDown() }) { if (++asyncTries < 4) null else asyncTries }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(4, asyncTries)
        val forever = AsyncRetrier(10)
        // A block that always returns null keeps this loop running until stop is called.
        forever.retryOnNull<Int> { null }
        forever.stop() // returns once the loop has ended
    }
}
