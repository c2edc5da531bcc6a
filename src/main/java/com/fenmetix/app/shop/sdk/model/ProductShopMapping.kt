/*
 * Data holder linking an id, which defaults to 0, with an optional shop and an optional product.
 */
package com.fenmetix.app.shop.sdk.model

import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ShopDTO

data class ProductShopMapping (
    var id: Long = 0,
    var shop: ShopDTO? = null,
    var product: ProductDTO? = null
)
