package com.fenmetix.utils.logging

enum class LogLevel {
    FATAL, ERROR, WARN, INFO, DEBUG, TRACE;

    /**
     * The integer value, ordered by log level.
     */
    internal fun intValue(): Int {
        // FATAL is 0 and TRACE is 500, so a larger value means a more verbose level.
        return this.ordinal * 100
    }
}
