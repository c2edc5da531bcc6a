package com.fenmetix.utils.logging

/**
 * Abstraction of a logger factory for the injectable logging subsystem.
 *
 * The logging mechanism tries to instantiate the class named by the property
 * logging.loggingFactoryImplementation in component.properties (or a default
 * Android factory if the property is missing) and falls back to the stdout
 * implementation StdoutLoggerFactory if it cannot be created.
 */
interface LoggerFactory {

    /**
     * The name is usually a fully qualified class name, as passed by getLogger(Class).
     */
    fun getLogger(name: String): Logger

}
