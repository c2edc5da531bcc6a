/*
 * Renders a string as a QR code bitmap, sized from the screen width, and wraps it in Image. Any
 * rendering exception is logged and turned into null, so callers must handle a missing image.
 */
package com.fenmetix.kmm.apps.platform.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.fenmetix.kmm.apps.platform.Image
import com.github.sumimakito.awesomeqr.AwesomeQRCode
import io.github.aakira.napier.Napier

class AndroidQrGenerator(private val context: Context) : QrCodeGenerator {
    override fun generateQrCode(value: String): Image? {
        try {
            val bitmap = AwesomeQRCode.Renderer()
                .contents(value)
                .size(calculateSize())
                .dotScale(1F)
                .render()
            return Image(bitmap)
        } catch (exception: Exception) {
            Napier.e("Could not generate QR code", exception)
            return null
        }
    }

    private fun calculateSize(): Int {
        val displayMetrics = DisplayMetrics()

        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The size is half the display width minus 50 pixels, so a screen 1080 pixels wide gives
        // 490.
        return displayMetrics.widthPixels / 2 - 50
    }
}
