/*
 * Holds a device's push token and system language as a serializable value that can build a backend
 * device update request.
 */
package com.fenmetix.kmm.apps.platform.nativeconfig

import com.fenmetix.kmm.apps.platform.currentOS
import com.fenmetix.kmm.system.domain.Language
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import kotlinx.serialization.Serializable

@Serializable
data class NativeConfig(
    val pushToken: String?,
    val systemLanguage: Language?
){
    fun makeUpdateDeviceRequest() =  UpdateDeviceRequest(
        pushToken,
        currentOS.name,
        systemLanguage
    )
}
