/*
 * Serializable request holding a ProductDTO and a default payment method ID; both default to null,
 * so either may be omitted.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.ProductDTO
import kotlinx.serialization.Serializable

@Serializable
data class PrepareBuyProductRequest(
    var product: ProductDTO? = null,
    var defaultPaymentMethodID: String? = null
)
