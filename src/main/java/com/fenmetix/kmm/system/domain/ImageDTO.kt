package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Both fields default to null; an absent key decodes as null.
 */
@Serializable
data class ImageDTO(
  var url: String? = null,
  var copyright: String? = null,
)
