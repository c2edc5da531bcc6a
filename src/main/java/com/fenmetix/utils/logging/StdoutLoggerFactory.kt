/*
 * Makes StdoutLoggers with caller lookup on and the level named exactly by LOG_LEVEL_DEFAULT, read
 * once, or DEBUG when that variable is unset.
 */
package com.fenmetix.utils.logging

internal class StdoutLoggerFactory : LoggerFactory {
    val logLevelDefault: LogLevel
    val enableDebugLogging: Boolean = true

    init {
        logLevelDefault = System.getenv("LOG_LEVEL_DEFAULT")?.let {
            LogLevel.valueOf(
                it
            )
        } ?: LogLevel.DEBUG
    }

    override fun getLogger(name: String): Logger {
        return StdoutLogger(name, this.enableDebugLogging, this.logLevelDefault)
    }

}
