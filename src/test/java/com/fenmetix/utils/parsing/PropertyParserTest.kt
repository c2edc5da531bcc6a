/*
 * Writes a small properties file and checks that parseProperties skips the comment line, trims the
 * spaces around =, and keeps an empty value as an empty string. A missing path must raise
 * FileNotFoundException.
 */
package com.fenmetix.utils.parsing

import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Test

class PropertyParserTest {
    @Test
    fun readsKeysAndValuesOfAPropertiesFile() {
        val file = File.createTempFile("kiosk", ".properties").apply { deleteOnExit() }
        file.writeText("# comment\nserver.url = https://backend.example\nretries=3\nempty=\n")
        assertEquals(mapOf("server.url" to "https://backend.example", "retries" to "3", "empty" to ""),
            PropertyParser.parseProperties(file.path))
        try {
            PropertyParser.parseProperties(file.path + ".missing")
            error("no exception")
        } catch (expected: FileNotFoundException) {
        }
    }
}
