/*
 * Serializable area count update result; the defaults are unsuccessful, availability -1 and count
 * 0.
 */
package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAreaCountResponse(
    var areaAvailability: Int = -1,
    var areaCount: Int = 0,
    var successful: Boolean = false
)
