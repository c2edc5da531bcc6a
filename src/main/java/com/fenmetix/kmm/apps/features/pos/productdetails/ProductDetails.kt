/*
 * Declares the contract of the product-detail feature, namely the state it exposes, the two wishes
 * it accepts and the one-off news it emits. News carries only localization keys, so the receiver
 * produces the shown text. State also lists the points of sale that offer the product.
 */
package com.fenmetix.kmm.apps.features.pos.productdetails

import com.fenmetix.kmm.apps.platform.utils.LocalizationKey
import com.fenmetix.kmm.apps.platform.utils.map.Distance
import com.fenmetix.kmm.system.domain.model.Availability
import com.fenmetix.kmm.system.domain.model.Discount
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.ImageResource
import com.fenmetix.kmm.system.domain.model.OpeningHours
import com.fenmetix.kmm.system.domain.model.TaxedPrice
import com.fenmetix.kmm.system.domain.model.Validity
import com.fenmetix.kmm.system.mvi.feature.Feature

interface ProductDetails : Feature<ProductDetails.Wish, ProductDetails.State, ProductDetails.News> {

    /**
     * Nullable fields such as price, availability and validity may be absent for a product, and
     * readers must handle that.
     */
    interface State {
        val name: String
        val posName: String
        val description: HtmlString?
        val images: List<ImageResource>
        val price: TaxedPrice?
        val discount: Discount?
        val posList: List<ShortPos>
        val availability: Availability?
        val progress: LocalizationKey?
        val validity: Validity?
        val forwardable: Boolean
        val cancelable: Boolean
        val loggedIn: Boolean

        /**
         * A reduced POS entry in which opening hours and distance may both be missing.
         */
        data class ShortPos(
            val name: String,
            val openingHours: OpeningHours?,
            val distance: Distance?
        )
    }

    /**
     * Both wishes carry no data, so the feature must act on its current state.
     */
    sealed class Wish {
        object Proceed: Wish()
        object EnterCreditCardDetails: Wish()
    }

    /**
     * NoPaymentDetailsPresent has no payload, while Info and Error pass keys that still need
     * localizing.
     */
    sealed class News {
        object NoPaymentDetailsPresent: News()
        data class Info (val message: LocalizationKey): News()
        data class Error (val title: LocalizationKey, val message: LocalizationKey): News()
    }
}
