package com.fenmetix.kmm.apps.platform

import android.graphics.Bitmap

/**
 * A platform image; on Android a bitmap.
 */
data class Image(val bitmap: Bitmap)
