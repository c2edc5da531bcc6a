/*
 * Models a product as a sealed, serializable hierarchy with two variants, so a `when` over Product
 * can cover every case without an else. The variants share the abstract fields and differ in which
 * TaxedPrice kind they allow.
 */
package com.fenmetix.kmm.system.domain.model

import kotlinx.serialization.Serializable

@Serializable
sealed class Product {
    abstract val id: Id
    abstract val name: String
    abstract val posList: List<ShortPos>
    abstract val description: HtmlString?
    abstract val images: List<ImageResource>
    abstract val cancelable: Boolean
    abstract val forwardable: Boolean
    /**
     * Declared as the general TaxedPrice, and each subclass narrows it, so code holding only a
     * Product sees the wider type.
     */
    abstract val price: TaxedPrice?
    abstract val discount: Discount?

    @Serializable
    data class Id(val value: String)

    /**
     * This is a reduced point-of-service entry, where openingHours may be null but an address is
     * always required.
     */
    @Serializable
    data class ShortPos(
        val id: PointOfService.Id,
        val name: String,
        val openingHours: OpeningHours?,
        val address: Address,
    )

    /**
     * Price can only be a fixed TaxedPrice or null, and only this variant carries validity and
     * availability, both nullable.
     */
    @Serializable
    data class OrderAhead(
        override val id: Id,
        override val name: String,
        override val posList: List<ShortPos>,
        override val description: HtmlString?,
        override val images: List<ImageResource>,
        override val cancelable: Boolean,
        override val forwardable: Boolean,
        override val price: TaxedPrice.Fixed?,
        override val discount: Discount?,
        val validity: Validity?,
        val availability: Availability?,
    ) : Product()


    /**
     * Price can only be a variable TaxedPrice or null, with no fields beyond the shared ones.
     */
    @Serializable
    data class Rented(
        override val id: Id,
        override val name: String,
        override val posList: List<ShortPos>,
        override val description: HtmlString?,
        override val images: List<ImageResource>,
        override val cancelable: Boolean,
        override val forwardable: Boolean,
        override val price: TaxedPrice.Variable?,
        override val discount: Discount?,
    ) : Product()

}
