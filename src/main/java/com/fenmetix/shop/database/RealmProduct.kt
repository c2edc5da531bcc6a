/*
 * Stores shop products in Realm as flat records and converts them to and from ProductDTO. Enum
 * values are kept as strings, properties and tax as Gson JSON text, and nested group products as a
 * RealmList of the same type. Each companion factory creates a record, sets one shop key, and then
 * passes it to a shared private routine that copies the DTO fields. realmProductToProduct reverses
 * the mapping and recurses into the group products.
 */
package com.fenmetix.shop.database

import com.fenmetix.app.shop.sdk.model.ProductShopMapping
import com.fenmetix.core.sdk.common.model.EntitlementFlag
import com.fenmetix.kmm.system.domain.Currency
import com.fenmetix.kmm.system.domain.MerchantDTO
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ProductType
import com.fenmetix.kmm.system.domain.ProductState
import com.fenmetix.kmm.system.domain.Tax
import com.google.gson.Gson
import io.realm.RealmList
import io.realm.RealmObject

open class RealmProduct : RealmObject {

	var id: Long? = null
	var imageUrl: String? = null
	var name: String? = null
	var price: Long? = null
	var serviceId: Int? = null
	var applicationId: Int = 0
	/**
	 * Holds the enum name as text so that Realm can store it. getEntitlementFlag parses it with
	 * valueOf, which throws on any string that is not a constant name, so the String setter must
	 * be given a valid name.
	 */
	private var entitlementFlag: String? = null
	var currency: String? = null
	var shopId: Long? = null
	var shopResourceId: String? = null
	var serviceStartAbsolute: Long? = null
	var serviceEndAbsolute: Long? = null
	var state: String? = null
	var cancelabelUntil: Long? = null
	var properties: String? = null
	var productType: String? = null
	var availableUnits: Int? = null
	var deletionTime: Long? = null
	var price2: Long? = null
	var resourceId: String? = null
	var description: String? = null
	var taxString: String? = null

	/**
	 * -1 is the default for both availability fields, and the no-argument constructor sets it
	 * again.
	 */
	var purchaseAvailability: Int = -1
	var purchaseCount: Int = 0
	var areaAvailability: Int = -1
	var areaCount: Int = 0

	var discountedPrice: Long? = null
	var discountedPriceDescription: String? = null

	var groupProducts: RealmList<RealmProduct>? = null



	fun setEntitlementFlag(entitlementFlag: EntitlementFlag?) {
		this.entitlementFlag = if (entitlementFlag == null) {
			null
		} else {
			entitlementFlag.name
		}
	}

	fun getEntitlementFlag(): EntitlementFlag? {
		return entitlementFlag?.let { EntitlementFlag.valueOf(it) }
	}

	fun setEntitlementFlag(entitlementFlag: String) {
		this.entitlementFlag = entitlementFlag
	}

	fun realmProductToProduct(): ProductDTO {

		var currency: Currency?
		try {
			// A null currency becomes an empty string, so valueOf throws and the catch yields
			// null, just as it does for an unrecognised code.
			currency = Currency.valueOf(this.currency ?: "")
		} catch (t: IllegalArgumentException) {
			currency = null
		}

		val product = ProductDTO()
		product.id = id
		product.imageUrl = imageUrl
		product.name = name
		product.price = price
		product.serviceId = serviceId
		product.currency = currency
		product.merchant = MerchantDTO(applicationId = applicationId)
		product.serviceStartAbsolute = serviceStartAbsolute
		product.serviceEndAbsolute = serviceEndAbsolute
		product.cancelableUntil = cancelabelUntil
		// Unlike currency, an unrecognised state or product type name is not caught here and
		// throws.
		product.state = state?.let { ProductState.valueOf(it) }

		// fillRealmProduct stores the Gson output of a null map, which is the text "null", so that
		// string is skipped as well as a real null. Every key and value is then converted to text
		// with toString.
		if (properties != null && properties != "null") {
			product.properties = Gson().fromJson<Map<*, *>>(
				properties,
				MutableMap::class.java
			).map {
				Pair(it.key.toString(), it.value.toString())
			}.toMap()
		}
		if (productType != null) {
			product.productType = ProductType.valueOf(productType!!)
		} else {
			product.productType = null
		}
		product.availableUnits = availableUnits
		product.deletionTime = deletionTime
		product.price2 = price2
		product.resourceId = resourceId
		product.description = description
		product.tax = Gson().fromJson(taxString, Tax::class.java)
		product.purchaseAvailability = purchaseAvailability
		product.purchaseCount = purchaseCount
		product.areaAvailability = areaAvailability
		product.areaCount = areaCount
		product.discountedPrice = discountedPrice
		product.discountedPriceDescription = discountedPriceDescription

		// A missing list maps to an empty mutable list, so the result is never null.
		product.groupProducts = groupProducts?.map { item ->
			item.realmProductToProduct()
		}?.toMutableList() ?: mutableListOf()

		return product
	}

	constructor() {
		purchaseAvailability = -1
		areaAvailability = -1
	}

	companion object {

		/**
		 * The shop key comes from the mapping's shop id and stays null when the mapping has no
		 * shop.
		 */
		fun productToRealmProduct(p: ProductDTO, m: ProductShopMapping) : RealmProduct {
			val r = RealmProduct()
			r.shopId = m.shop?.id
			fillRealmProduct(r, p)
			return r
		}

		fun productToRealmProduct(p:ProductDTO, shopId: Long?) : RealmProduct {
			val r = RealmProduct()
			r.shopId = shopId
			fillRealmProduct(r,p)
			return r
		}

		fun productToRealmProduct(p:ProductDTO, shopResourceId: String) : RealmProduct {
			val r = RealmProduct()
			r.shopResourceId = shopResourceId
			fillRealmProduct(r,p)
			return r
		}

		/**
		 * applicationId is written only when the DTO has a merchant, so otherwise it keeps 0.
		 * Group products are rebuilt as new records with a null shop id, and they replace any
		 * earlier list.
		 */
		private fun fillRealmProduct(r:RealmProduct, p: ProductDTO) {
			r.id = p.id
			r.imageUrl = p.imageUrl
			r.name = p.name
			r.price = p.price
			r.currency = p.currency?.toString()
			r.serviceId = p.serviceId
			p.merchant?.let { r.applicationId = it.applicationId }
			r.serviceStartAbsolute = p.serviceStartAbsolute
			r.serviceEndAbsolute = p.serviceEndAbsolute
			r.state = p.state?.name
			r.cancelabelUntil = p.cancelableUntil
			r.properties = Gson().toJson(p.properties)
			r.productType = p.productType?.key()
			r.availableUnits = p.availableUnits
			r.deletionTime = p.deletionTime
			r.price2 = p.price2
			r.resourceId = p.resourceId
			r.description = p.description
			r.taxString = Gson().toJson(p.tax)
			r.purchaseAvailability = p.purchaseAvailability
			r.purchaseCount = p.purchaseCount
			r.areaAvailability = p.areaAvailability
			r.areaCount = p.areaCount
			r.discountedPrice = p.discountedPrice
			r.discountedPriceDescription = p.discountedPriceDescription

			r.groupProducts = RealmList()
			for(i in p.groupProducts) {
				r.groupProducts?.add(productToRealmProduct(i, null as Long?))
			}
		}

	}
}
