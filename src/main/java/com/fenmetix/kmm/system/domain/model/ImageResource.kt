package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

/**
 * Reference an image used in the app.
 *
 * The image is usually located on the API backend. The API usually only returns references to media.
 * The app can then request the [url]'s to actually get the heavy media.
 */
@Serializable
data class ImageResource(
    /**
     * The [url] to get the actual image data
     */
    val url: String,

    /**
     * If the copyright information is available, this field contains it.
     */
    val copyright: String?,
)
