/*
 * Clock backed by system time and real threads. With the period constructor, start runs a
 * single-thread scheduler that calls every registered listener once per period. The no-arg
 * constructor has no period, so its start returns at once and listeners never tick. stop shuts the
 * timer down and clears the listeners. schedule runs each delayed task on its own executor and
 * tracks it so cancelScheduledTasks can abort it.
 */
package com.fenmetix.utils.time

import com.fenmetix.utils.logging.getLogger
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class SystemClock : Clock {

    private var timerService: ScheduledExecutorService? = null
    private val scheduleThreads = mutableListOf<ScheduledExecutorService>()

    @Volatile
    private var tickThread: Thread? = null

    private val period: Long

    private val periodTimeUnit: TimeUnit?

    private val listeners: MutableList<() -> Unit>

    constructor() {
        period = 0
        periodTimeUnit = null
        listeners = mutableListOf()
    }

    constructor(period: Long, periodTimeUnit: TimeUnit) {
        this.period = period
        this.periodTimeUnit = periodTimeUnit
        // Ticks iterate this list on the timer thread, so the ticking variant wraps it in a
        // synchronized list.
        listeners = Collections.synchronizedList(mutableListOf())
    }

    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    override fun sleep(milliseconds: Long) {
        try {
            Thread.sleep(milliseconds)
        } catch (e: InterruptedException) {
            LOG.warn("Sleep interrupted - " + e.message)
            Thread.currentThread().interrupt()
        }
    }

    override fun register(listener: () -> Unit) {
        listeners.add(listener)
    }

    @Synchronized
    override fun start() {

        if (periodTimeUnit == null) {
            return
        }

        // Calling start again replaces the running timer, so ticks restart a full period later.
        if (timerService != null) {
            shutdownTimerService()
        }

        timerService = Executors.newSingleThreadScheduledExecutor()

        // The first tick comes one period after start, and a slow tick delays the next one instead
        // of overlapping it.
        timerService!!.scheduleAtFixedRate(
                { reportTimeElapse() }, period, period, periodTimeUnit)
    }

    private fun shutdownTimerService() {
        try {
            timerService?.shutdown()
            // Blocks until a running tick finishes, unless called from within that tick.
            if (Thread.currentThread() !== tickThread) {
                timerService?.awaitTermination(100L, TimeUnit.DAYS)
            }
        } catch (e: SecurityException) {
            LOG.warn("Could not shutdown timer service: " + e.message)
        }
    }

    private fun reportTimeElapse() {
        // Stored so that shutdownTimerService, when a listener calls it, does not wait on its own
        // tick.
        tickThread = Thread.currentThread()
        listeners.forEach({ t -> t() })
    }

    @Synchronized
    override fun stop() {
        shutdownTimerService()
        listeners.clear()
    }

    override fun schedule(delayMS: Long, task: () -> Unit) {
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        scheduler.schedule({ task() }, delayMS, TimeUnit.MILLISECONDS)
        // After this shutdown the delayed task still runs, because scheduled executors keep
        // pending delayed tasks by default, and the executor ends once the task has run.
        scheduler.shutdown()

        scheduleThreads.add(scheduler)
    }

    override fun cancelScheduledTasks() {
        // shutdownNow drops tasks still waiting and interrupts tasks that are running.
        scheduleThreads.forEach({ service -> service.shutdownNow() })
        scheduleThreads.clear()
    }

    companion object {

        private val LOG = getLogger(SystemClock::class.java.name)

        fun isTimeoutReached(start: Long, timeout: Long): Boolean {
            // The test is strictly greater: with start 1000 and timeout 500, the timeout is not
            // reached at 1500 but is reached at 1501.
            return System.currentTimeMillis() - start > timeout
        }
    }
}
