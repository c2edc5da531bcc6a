/*
 * Checks ByteUtils' hex formatting, Numeric.isZeroOrNull, and two string helpers: null or empty
 * text gives the default or null, and other text stays as it is.
 */
package com.fenmetix.utils.types

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TypesTest {
    @Test
    fun hexNumbersAndStrings() {
        // Bytes print as upper-case hex joined by dashes. -1 prints as FF, so each byte is taken
        // unsigned.
        assertEquals("0A-FF-00", with(ByteUtils) { byteArrayOf(0x0A, -1, 0).toHexString() })
        assertEquals("", with(ByteUtils) { ByteArray(0).toHexString() })
        assertTrue(Numeric.isZeroOrNull(null) && Numeric.isZeroOrNull(0L))
        assertFalse(Numeric.isZeroOrNull(3))
        assertEquals("default", null.ifNullOrEmpty("default"))
        assertEquals("x", "x".ifNullOrEmpty("default"))
        assertNull("".notNullOrEmptyString())
        assertEquals("x", "x".notNullOrEmptyString())
    }
}
