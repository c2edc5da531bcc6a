/*
 * Sends messages to Android's Log at a level mapped from LogLevel, and passes the throwable along
 * when one is given. In debug mode each message is prefixed with a code position taken from the
 * current stack trace. If the tag is not loggable at INFO, the message is printed to standard
 * output instead. The tag is cut to 23 characters on API levels below 26.
 */
package com.fenmetix.client.utils.logging

import android.os.Build
import android.util.Log
import com.fenmetix.utils.logging.AbstractLogAdapter
import com.fenmetix.utils.logging.LogLevel
import com.fenmetix.utils.logging.createCodePositionString

/**
 * Represents an Android specific logging adapter.
 *
 * @property isDebugLogging `true` adds the code position to messages and prints them to stdout when the tag isn't loggable.
 * @property name name of logger.
 */
class AndroidLogAdapter(name: String, val isDebugLogging: Boolean) : AbstractLogAdapter() {

    /**
     * Always reports TRACE and ignores writes, so this adapter never filters by level itself.
     */
    override var logLevel: LogLevel
        get() = LogLevel.TRACE
        set(_) {}

    var name: String = name

    override fun log(msg: Any?, level: LogLevel?, thrown: Throwable?) {
        // The shortened name is stored back, so it is truncated once and every later call uses it.
        if (Build.VERSION.SDK_INT < 26 && name.length > 23) {
            name = name.subSequence(0, 23) as String
        }

        val text = if (isDebugLogging) "${createCodePositionString(name, Thread.currentThread().stackTrace, "com.fenmetix.client.utils.logging")} - $msg"
        else "$name: $msg"

        when {
            isDebugLogging && !Log.isLoggable(name, Log.INFO) -> println("${level?.toString() ?: ""} - $text")
            thrown == null -> {
                // A null level is logged as DEBUG.
                when (level ?: LogLevel.DEBUG) {
                    LogLevel.FATAL -> Log.wtf(name, text)
                    LogLevel.ERROR -> Log.e(name, text)
                    LogLevel.WARN -> Log.w(name, text)
                    LogLevel.INFO -> Log.i(name, text)
                    LogLevel.DEBUG -> Log.d(name, text)
                    LogLevel.TRACE -> Log.v(name, text)
                    else -> {} // do nothing
                }
            }
            else -> {
                when (level ?: LogLevel.DEBUG) {
                    LogLevel.FATAL -> Log.wtf(name, text, thrown)
                    LogLevel.ERROR -> Log.e(name, text, thrown)
                    LogLevel.WARN -> Log.w(name, text, thrown)
                    LogLevel.INFO -> Log.i(name, text, thrown)
                    LogLevel.DEBUG -> Log.d(name, text, thrown)
                    LogLevel.TRACE -> Log.v(name, text, thrown)
                    else -> {} // do nothing
                }
            }
        }
    }

}
