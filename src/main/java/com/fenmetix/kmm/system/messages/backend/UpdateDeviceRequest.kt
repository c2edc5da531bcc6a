/*
 * Serializable device update request; every field is optional and defaults to null, except
 * unsubscribePushId, which defaults to false.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.Language
import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeviceRequest(
    var devicePushId: String? = null,
    var platform: String? = null,
    var language: Language?=null,
    var unsubscribePushId: Boolean? = false
)
