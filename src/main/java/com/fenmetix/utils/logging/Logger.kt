package com.fenmetix.utils.logging

interface Logger {

    /**
     * @property logLevel can be used to readout the configured loglevel, or
     * to set the logger to a different log level.
     */
    var logLevel: LogLevel

    fun trace(message: Any?)

    fun debug(message: Any?)

    fun info(message: Any?)

    fun warn(message: Any?)

    fun error(message: Any?)

    fun fatal(message: Any?)

    /**
     * Log generic or throwable messages
     *
     * @param level to be used if not passed via functions, defaults to DEBUG
     */
    fun log(msg: Any?, level: LogLevel? = LogLevel.DEBUG, thrown: Throwable? = null)

    /**
     * Logs the call arguments; pair it with exiting.
     */
    fun entering(vararg params: Any?)

    /**
     * Logs the exit value and returns it, so it can wrap a returned result.
     */
    fun <T> exiting(param: T): T

    fun exiting()

}
