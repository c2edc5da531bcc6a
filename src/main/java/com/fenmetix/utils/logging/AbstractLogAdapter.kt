/*
 * Sends each level-named Logger method to the abstract log with the matching LogLevel, so
 * subclasses only supply log and logLevel. entering and exiting instead use the levels passed to
 * the constructor, which both default to DEBUG.
 */
package com.fenmetix.utils.logging

/**
 * Class that implements Logger interface for basic logging methods
 */
abstract class AbstractLogAdapter(

    private val enterLogLevel: LogLevel = LogLevel.DEBUG,

    private val exitLogLevel: LogLevel = LogLevel.DEBUG

) : Logger {

    override fun trace(message: Any?) {
        log(message, LogLevel.TRACE)
    }

    override fun debug(message: Any?) {
        log(message, LogLevel.DEBUG)
    }

    override fun info(message: Any?) {
        log(message, LogLevel.INFO)
    }

    override fun warn(message: Any?) {
        log(message, LogLevel.WARN)
    }

    override fun error(message: Any?) {
        log(message, LogLevel.ERROR)
    }

    override fun fatal(message: Any?) {
        log(message, LogLevel.FATAL)
    }

    override fun entering(vararg params: Any?) {
        // For the params 1 and "a" this builds "[1, a]", which is logged as "ENTER [1, a]".
        val stringParams = params.joinToString(separator = ", ", prefix = "[", postfix = "]")
        log("ENTER $stringParams", enterLogLevel)
    }

    /**
     * Logs the exit value and returns it, so it can wrap a returned result.
     */
    override fun <T> exiting(param: T): T {
        val stringParam = when (param) {
            // Any null value, including a real null result, is logged as "EXIT void".
            null -> "void"
            else -> param.toString()
        }
        log("EXIT $stringParam", exitLogLevel)
        return param
    }

    override fun exiting() {
        log("EXIT", exitLogLevel)
    }

}
