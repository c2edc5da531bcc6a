/*
 * Formats byte arrays as uppercase hex pairs joined by dashes.
 */
package com.fenmetix.utils.types

object ByteUtils {

    private val hexArray: CharArray = "0123456789ABCDEF".toCharArray()

    fun ByteArray.toHexString(): String {
        val hexChars = CharArray(size * 3)
        forEachIndexed { index, byte ->
            val bitvalue = byte.toInt() and 0xFF
            hexChars[index * 3] = hexArray[bitvalue ushr 4]
            hexChars[index * 3 + 1] = hexArray[bitvalue and 0x0F]
            hexChars[index * 3 + 2] = '-'
        }
        // Drops the trailing dash, so [0x0A, 0xFF] gives "0A-FF" and an empty array gives "".
        return String(hexChars.sliceArray(0..hexChars.size - 2))
    }
}
