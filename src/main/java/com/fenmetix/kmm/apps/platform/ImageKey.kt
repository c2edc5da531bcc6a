package com.fenmetix.kmm.apps.platform

/**
 * Images are load directly from the Platform resources folder.
 */
data class ImageKey(val resourceId: String)
