/*
 * Persists shop records in Realm and converts them to and from the ShopDTO used elsewhere. The two
 * factory methods build a RealmShop from a ShopDTO, taking merchant fields either from a separate
 * MerchantDTO or from the shop's own nested merchant, and realmShopToShop rebuilds a ShopDTO from
 * a stored row. Category and address are flattened into Gson JSON strings on the way in and parsed
 * back on the way out, so both directions must agree on the DTO types. Merchant data lives here as
 * four flat columns, not as a linked object.
 */
package com.fenmetix.shop.database

import com.fenmetix.kmm.system.domain.AddressDTO
import com.fenmetix.kmm.system.domain.CategoryDTO
import com.fenmetix.kmm.system.domain.MerchantDTO
import com.fenmetix.kmm.system.domain.ShopDTO
import com.google.gson.Gson

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmShop : RealmObject {
    /**
     * Realm primary key, so two stored shops cannot share an id.
     */
    @PrimaryKey
    var id: Long? = null

    var resourceId: String? = null
    var applicationId: Int? = null
    var infoLine1: String? = null
    var infoLine2: String? = null
    var imageUrl: String? = null
    var dynamicImageUrl: String? = null
    var iconUrl: String? = null
    var name: String? = null
    var description: String? = null
    var email: String? = null
    var webpage: String? = null
    var dataProtectionLink: String? = null
    var termsOfServiceLink: String? = null
    // Address and category are stored as JSON strings
    var addressString: String? = null
    var categoryString: String? = null
    var phoneNumber: String? = null
    var serviceEndAbsolute: Long? = null
    var serviceStartAbsolute: Long? = null
    /**
     * Non-null unlike the other flags, so a stored shop is either a favorite or not, never
     * unknown.
     */
    var favorite: Boolean = false
    var userAcceptedAllTos: Boolean? = null

    /**
     * Realm needs a no-argument constructor, and this one starts a fresh row with the terms flag
     * at false rather than null.
     */
    constructor() {
        this.userAcceptedAllTos = false
    }

    companion object {
        /**
         * Merchant columns come from m, not from s.merchant, so the caller picks which merchant
         * data wins.
         */
        fun shopToRealmShop(s: ShopDTO, m: MerchantDTO): RealmShop {
            val shop = RealmShop()
            shop.id = s.id
            shop.imageUrl = s.imageUrl
            shop.iconUrl = s.iconUrl
            shop.infoLine1 = s.infoLine1
            shop.infoLine2 = s.infoLine2
            shop.description = s.description
            shop.applicationId = m.applicationId
            shop.dataProtectionLink = m.dataProtectionLink
            shop.termsOfServiceLink = m.termsOfServiceLink
            shop.name = s.name
            // Gson writes a null category as the text "null", which fromJson later reads back as
            // null.
            shop.categoryString = Gson().toJson(s.category)
            shop.addressString = Gson().toJson(s.address)
            // Maps a null or false favorite from the DTO to false.
            shop.favorite = s.favorite == true
            shop.dynamicImageUrl = s.dynamicImageUrl
            shop.resourceId = s.resourceId
            shop.phoneNumber = s.phoneNumber
            shop.webpage = m.webpage
            shop.email = s.email
            shop.userAcceptedAllTos = s.userAcceptedAllTos

            shop.serviceStartAbsolute = s.serviceStartAbsolute
            shop.serviceEndAbsolute  = s.serviceEndAbsolute
            return shop
        }

        fun shopToRealmShop(s: ShopDTO): RealmShop {
            val shop = RealmShop()
            shop.id = s.id
            shop.iconUrl = s.iconUrl
            // With no nested merchant, every merchant column stays null.
            shop.applicationId = s.merchant?.applicationId
            shop.dataProtectionLink = s.merchant?.dataProtectionLink
            shop.termsOfServiceLink = s.merchant?.termsOfServiceLink
            shop.imageUrl = s.imageUrl
            shop.infoLine1 = s.infoLine1
            shop.infoLine2 = s.infoLine2
            shop.description = s.description
            shop.name = s.name
            shop.categoryString = Gson().toJson(s.category)
            shop.addressString = Gson().toJson(s.address)
            shop.favorite = s.favorite == true
            shop.dynamicImageUrl = s.dynamicImageUrl
            shop.resourceId = s.resourceId
            shop.phoneNumber = s.phoneNumber
            shop.webpage = s.merchant?.webpage
            shop.email = s.email
            shop.userAcceptedAllTos = s.userAcceptedAllTos

            shop.serviceStartAbsolute = s.serviceStartAbsolute
            shop.serviceEndAbsolute  = s.serviceEndAbsolute
            return shop
        }
    }

    fun realmShopToShop(): ShopDTO {
        val shop = ShopDTO()
        shop.id = id
        shop.imageUrl = imageUrl
        shop.iconUrl = iconUrl
        shop.infoLine1 = infoLine1
        shop.infoLine2 = infoLine2
        shop.phoneNumber = phoneNumber
        shop.description = description
        shop.name = name
        // A null column gives a null category, since Gson returns null for null input.
        shop.category = Gson().fromJson(categoryString, CategoryDTO::class.java)
        shop.address = Gson().fromJson(addressString, AddressDTO::class.java)
        shop.favorite = favorite
        shop.dynamicImageUrl = dynamicImageUrl
        shop.resourceId = resourceId

        // A merchant is always attached, even when all of its columns are null.
        shop.merchant = MerchantDTO(
            webpage = webpage,
            termsOfServiceLink = termsOfServiceLink,
            dataProtectionLink = dataProtectionLink
        )
        // Only a stored applicationId is copied, so an absent one leaves the merchant's default
        // untouched.
        applicationId?.toInt()?.let { appId ->
            shop.merchant?.applicationId = appId

        }

        shop.email = email
        shop.userAcceptedAllTos = userAcceptedAllTos

        shop.serviceStartAbsolute = serviceStartAbsolute
        shop.serviceEndAbsolute  = serviceEndAbsolute
        return shop
    }
}
