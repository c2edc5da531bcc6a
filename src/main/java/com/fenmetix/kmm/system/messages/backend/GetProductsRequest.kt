/*
 * Serializable request of product filters, with every field optional.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.Language
import kotlinx.serialization.Serializable

/**
 * Use shopResourceId rather than the deprecated shopId; omitted deleted defaults to false, other
 * fields to null.
 */
@Serializable
data class GetProductsRequest(@Deprecated("Replaced by shopResourceId") var shopId: Long? = null,
    var shopResourceId: String? = null,
    var deleted: Boolean? = false,
    var filterServiceId: List<Int>? = null,
    var preferredLanguage: Language? = null)
