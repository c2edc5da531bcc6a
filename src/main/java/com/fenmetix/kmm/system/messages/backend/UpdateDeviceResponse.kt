package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

/**
 * Response to a device update.
 * @param successful whether the update succeeded; defaults to true.
 * @param versionBuildStr an optional version build string, null if none is given.
 */
@Serializable
class UpdateDeviceResponse(
    var successful: Boolean = true,
    var versionBuildStr: String? = null
)
