package com.fenmetix.utils.logging

import java.util.Properties

/**
 * Logger factory, loaded once.
 */
private val loggerFactory =
    loadLoggerFactory()

/**
 * Get a logger from the loaded logger factory
 *
 * @param name Name for the new logger instance.
 */
fun getLogger(name: String): Logger = loggerFactory.getLogger(name)

/**
 * Get a logger from the loaded logger factory
 *
 * @param clazz Class to get the logger name from.
 */
fun getLogger(clazz: Class<out Any?>): Logger {
    return getLogger(
        clazz.name
    )
}

/**
 * Loads the logger factory configured in component.properties, falling back to StdoutLoggerFactory.
 */
private fun loadLoggerFactory(): LoggerFactory {
    val envProperties = Properties()
    val defaultLoggerFactory = StdoutLoggerFactory()
    // A null class loader means the bootstrap loader, so the system loader is used instead.
    val classLoader = defaultLoggerFactory.javaClass.classLoader ?: ClassLoader.getSystemClassLoader()
    // If the resource is missing, the properties stay empty and the Android factory name below is
    // tried.
    classLoader.getResourceAsStream("component.properties")
        ?.let { envProperties.load(it) }
    val factoryClassImplementation =
        envProperties.getProperty("logging.loggingFactoryImplementation")
    val clazz = try {
        when (factoryClassImplementation) {
            // Used only when the property is absent.
            null -> classLoader.loadClass("com.fenmetix.client.utils.logging.AndroidLogFactory")
            else -> classLoader.loadClass(factoryClassImplementation.toString())
        }
    } catch (e: Exception) {
        // Any failure to load the class selects the stdout factory.
        null
    }
    if (clazz != null) {
        try {
            // The class needs a public no-argument constructor and must implement LoggerFactory; a
            // failed cast is caught here too.
            return clazz.getConstructor().newInstance() as LoggerFactory
        } catch (e: Exception) {
            System.err.println(
                "Cannot initialize logger factory class: $factoryClassImplementation"
            )
        }
    }
    return defaultLoggerFactory
}

/**
 * Create a decent logger name/tag parsing the call stack and looking for non-
 * library call entries.
 *
 * @param loggerName fully qualified class name, usually as retrieved by `getLogger().getName()`
 * @param stackTrace As retrieved by `Thread.currentThread().stackTrace`
 * @param exceptPackage Exclude caller matching this package prefix within the
 * `com.fenmetix` namespace.
 *
 * @return concatenation of the caller location details, or loggerName if no caller is found.
 */
fun createCodePositionString(
    loggerName: String,
    stackTrace: Array<StackTraceElement>,
    exceptPackage: String? = null
): String {
    // Only com.fenmetix loggers get a code position; all other names come back unchanged.
    if (loggerName.startsWith("com.fenmetix")) {
        var caller: StackTraceElement? = null
        for (elem in stackTrace) {
            val matches = try {
                val classname = elem.className
                // The first frame in com.fenmetix that is outside the logging package and
                // exceptPackage is taken as the caller.
                classname.startsWith("com.fenmetix")
                        && !classname.startsWith("com.fenmetix.utils.logging")
                        && (exceptPackage == null || !classname.startsWith(exceptPackage))
            } catch (e: Exception) {
                false
            }
            if (matches) {
                caller = elem
                break
            }
        }
        return if (caller == null) loggerName else
            ".(" + caller!!.fileName + ":" + caller!!.lineNumber + ")#" + caller!!.methodName
    } else {
        return loggerName
    }
}
