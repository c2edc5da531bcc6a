package com.fenmetix.kmm.apps.utils

/**
 * Standard Base64 (with padding), as used for the Basic authorization header.
 */
object Base64 {
    fun encodeToBase64(bytes: ByteArray): String = java.util.Base64.getEncoder().encodeToString(bytes)
}
