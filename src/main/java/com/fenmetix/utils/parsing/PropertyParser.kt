/*
 * Reads a Java properties file into a plain string map; use closes the stream even when loading
 * throws.
 */
package com.fenmetix.utils.parsing

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.HashMap
import java.util.Properties

object PropertyParser {

    @Throws(FileNotFoundException::class, SecurityException::class, IOException::class)
    fun parseProperties(filepath: String): Map<String, String> {
        val prop = Properties()
        val properties: MutableMap<String, String> = HashMap()
        FileInputStream(filepath).use { input ->
            prop.load(input)
            // stringPropertyNames lists only entries whose key and value are both Strings.
            for (key in prop.stringPropertyNames()) {
                val value = prop.getProperty(key)
                properties[key] = value
            }
        }
        return properties
    }
}
