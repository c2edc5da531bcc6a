/*
 * Stores a product-to-shop link in Realm as two Long keys, built from a ProductShopMapping by the
 * factory, with a missing product or shop stored as 0.
 */
package com.fenmetix.shop.database

import com.fenmetix.app.shop.sdk.model.ProductShopMapping
import io.realm.RealmObject
import kotlin.jvm.JvmStatic

open class RealmProductShopMapping : RealmObject {

	var shopId : Long = 0L
	var productId : Long = 0L

	constructor() {
	}

	companion object {

		@JvmStatic
		fun productShopMappingToRealmProductShop(m: ProductShopMapping): RealmProductShopMapping {
			val r = RealmProductShopMapping()
			r.productId = m.product?.id ?: 0L
			r.shopId = m.shop?.id ?: 0L
			return r
		}
	}

}
