/*
 * Backend message pairing a product list with a shop and its identifiers.
 */
package com.fenmetix.kmm.system.messages.backend

import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ShopDTO
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from the input decode without error.
 */
@Serializable
data class GetProductsResponse (
        var shopId: Long? = null,
        var resourceId: String? = null,
        var products: MutableList<ProductDTO>? = null,
        var shop: ShopDTO? = null,
)
