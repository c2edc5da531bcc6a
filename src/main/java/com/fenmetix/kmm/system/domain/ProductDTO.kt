/*
 * Holds a mutable, serializable product record with pricing, imaging, scheduling and availability
 * data, plus derived checks on purchase and area limits. Each limit pairs an availability field
 * with a count, and the two use different thresholds for "unrestricted".
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any field may be omitted when building or decoding an instance.
 */
@Serializable
data class ProductDTO(
    @Deprecated("Replaced by resourceId")
    var id: Long? = null,
    var resourceId: String? = null,
    var productType: ProductType? = null,
    var groupProducts: MutableList<ProductDTO> = mutableListOf(),
    var merchant: MerchantDTO? = null,
    var description: String? = null,
    var price: Long? = null,
    var price2: Long? = null,
    @Deprecated("Replaced by DiscountDTO")
    var discountedPrice: Long? = null,
    @Deprecated("Replaced by DiscountDTO")
    var discountedPriceDescription: String? = null,
    var discount: DiscountDTO? = null,
    var tax: Tax? = null,
    var dynamicImageUrl: String? = null,
    var availableUnits: Int? = null,
    var purchaseAvailability: Int = -1,
    var purchaseCount: Int = 0,
    var areaAvailability: Int = -1,
    var areaCount: Int = 0,
    var serviceId: Int? = null,
    var name: String? = null,
    var currency: Currency? = null,
    @Deprecated("Use images instead")
    var imageUrl: String? = null,
    @Deprecated("Use images instead")
    var imageUrls: MutableList<String>? = null,
    var images: List<ImageDTO> = listOf(),
    var serviceStartAbsolute: Long? = null,
    var serviceEndAbsolute: Long? = null,
    var deletionTime: Long? = null,
    var state: ProductState? = null,
    var cancelableUntil: Long? = null,
    var forwardable: Boolean? = null,
    var properties: Map<String, String>? = null,
    var whereToRedeem: List<ShortPosDTO> = emptyList<ShortPosDTO>(),
) {
    /**
     * Only resourceId and name are printed, so nested groupProducts, merchant and images never
     * expand in logs.
     */
    override fun toString(): String {
        return "Product[resourceId=$resourceId, name=$name]"
    }

    /**
     * Returns true if the product is purchasable (unlimited purchase availability,
     * or fewer purchases than available). Returns false otherwise.
     */
    fun isPurchaseable(): Boolean {
        // Example: availability 3 with count 3 gives false, and with count 2 gives true; -1
        // short-circuits to true whatever the count.
        return purchaseAvailability == -1 || purchaseAvailability > purchaseCount
    }

    /**
     * Both the -1 default and 0 count as unrestricted here, and areaCount is not consulted.
     */
    val isAreaRestricted get() = areaAvailability >0

    /**
     * Zero counts as restricted, so availability 0 with count 0 is restricted and not purchasable.
     */
    val isPurchaseRestricted get() = purchaseAvailability > -1


}
