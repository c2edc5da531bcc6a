package com.telvovex.sdk.utility

/**
 * Byte helpers written in Kotlin.
 */
object KotlinUtils {

    /**
     * The bytes in reverse order (little endian to big endian and back).
     */
    @JvmStatic
    fun reorderBytes(bytes: ByteArray): ByteArray = bytes.reversedArray()

    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = IntUtils.toHexString(bytes)
}
