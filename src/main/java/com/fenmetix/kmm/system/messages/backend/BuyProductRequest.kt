/*
 * Serializable purchase request holding product, shop and payment reference; every field defaults
 * to null, so each may be omitted when decoding.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ShopDTO
import kotlinx.serialization.Serializable

@Serializable
data class BuyProductRequest(
    var product: ProductDTO? = null,
    var shop: ShopDTO? = null,
    var paymentRef: String? = null
){

}
