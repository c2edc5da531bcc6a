/*
 * Holds one shop record as a mutable, serializable value with nested merchant, image, category,
 * address, currency and opening-hours data. Deprecated fields sit beside their replacements, and
 * shops can be ordered by name.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional and fills missing
 * input with null, an empty list or false.
 */
@Serializable
data class ShopDTO(
    var resourceId: String? = null,
    @Deprecated("Replaced by resourceId")
    var id: Long? = null,
    var name: String? = null,
    var infoLine1: String? = null,
    @Deprecated("Use opening hours instead")
    var infoLine2: String? = null,
    var infoLine3: String? = null,
    var email: String? = null,
    var phoneNumber: String? = null,
    var merchant: MerchantDTO? = null,
    @Deprecated("Use images instead")
    var imageUrl: String? = null,
    @Deprecated("Use images instead")
    var imageUrls: List<String>? = null,
    var images: List<ImageDTO> = listOf(),
    var iconUrl: String? = null,
    @Deprecated("Is not used anymore")
    var userAcceptedAllTos: Boolean? = null,
    var dynamicImageUrl: String? = null,
    var availableUnitsTotal: Int? = null,
    var availableUnitsCurrent: Int? = null,
    @Deprecated("Use categories instead")
    var category: CategoryDTO? = null,
    var categories: List<CategoryDTO> = listOf(),
    var state: String? = null,
    var address: AddressDTO? = null,
    var currency: Currency? = null,
    var serviceStartAbsolute: Long? = null,
    var serviceEndAbsolute: Long? = null,
    var favorite: Boolean? = null,
    var description: String? = null,
    var openingHours: OpeningHoursDTO? = null,
    var url: String? = null,
    var event: Boolean = false
) {
    /**
     * Orders by name using case-sensitive String.compareTo, so "Bakery" sorts before "apple"
     * because 'B' (66) is below 'a' (97). Both names must be non-null, or `!!` throws
     * NullPointerException. This is neither an operator nor Comparable, so sorting must call it
     * through an explicit comparator.
     */
    fun compareTo(other: ShopDTO): Int {
        return this.name!!.compareTo(other.name!!)
    }
}
