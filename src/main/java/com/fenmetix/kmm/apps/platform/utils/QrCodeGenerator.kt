/*
 * Encodes a string as a QR image, with null when none was produced.
 */
package com.fenmetix.kmm.apps.platform.utils

import com.fenmetix.kmm.apps.platform.Image

interface QrCodeGenerator {
    fun generateQrCode(value: String): Image?
}
