/*
 * Prints each message to standard output as one line of level, timestamp, location and text, and
 * drops messages finer than logLevel.
 */
package com.fenmetix.utils.logging

import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Stdout logger
 */
class StdoutLogger(
    val name: String,

    var enableDebugLogging: Boolean = false,

    private var logLevelInt: LogLevel = LogLevel.DEBUG

) : AbstractLogAdapter() {

    override var logLevel: LogLevel
        get() = logLevelInt
        set(value) {
            logLevelInt = value
        }

    private val outStream: PrintStream = System.out

    private val dateFormatter: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS")

    override fun log(msg: Any?, level: LogLevel?, thrown: Throwable?) {
        // The level value is the ordinal times 100, from FATAL at 0 to TRACE at 500. With logLevel
        // INFO (300), a DEBUG message (400) is dropped, and a null level is never filtered.
        if (level != null && level.intValue() > this.logLevel.intValue()) {
            return
        }
        val callingLocation =
            if (enableDebugLogging) {
                // The logger name is swapped for the caller's file, line and method when a
                // matching stack frame is found.
                com.fenmetix.utils.logging.createCodePositionString(this.name, Thread.currentThread().stackTrace)
            } else {
                name
            }
        // The level is padded to five characters so the columns line up.
        outStream.println(
            "${String.format(
                "%-${5}s %s - %s - %s",
                level,
                dateFormatter.format(Date()),
                callingLocation,
                msg
            )}"
        )
        thrown?.printStackTrace(outStream)
    }

}
