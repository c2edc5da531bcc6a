/*
 * Serializable reply holding a list of shops, which is null when the field is absent.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.ShopDTO
import kotlinx.serialization.Serializable

@Serializable
data class GetShopsResponse(
    var shops: List<ShopDTO>? = null,
)
