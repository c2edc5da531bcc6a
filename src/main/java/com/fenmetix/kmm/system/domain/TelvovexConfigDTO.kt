/*
 * Carries a serializable configuration record; every field is mutable and defaults to null, so
 * partial or empty instances are allowed.
 */
package com.fenmetix.kmm.system.domain

import com.fenmetix.kmm.system.domain.model.ResourceId
import kotlinx.serialization.Serializable

@Serializable
data class TelvovexConfigDTO(
    var resourceId: ResourceId? = null,
    var authenticationKey: String? = null,
    var tokenIssuerKey: String? = null,
    var factoryId: String? = null,
    var type1AESKey: String? = null,
    var configuration: String? = null
)
