/*
 * Defines the three types that parameterize MviViewModel for a product details screen: user inputs
 * as UiEvent, a whole-screen Model, and one-off LiveEvent messages.
 */
package com.fenmetix.kmm.apps.features.pos.productdetails

import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.mvi.feature.MviViewModel

interface ProductDetailsViewModel :
    MviViewModel<ProductDetailsViewModel.UiEvent, ProductDetailsViewModel.Model, ProductDetailsViewModel.LiveEvent> {

    /**
     * Each dialog variant carries both a message and a title, while Toast carries only a message.
     */
    sealed class LiveEvent {
        data class Toast(val message: String) : LiveEvent()
        data class ConfirmDialog(val message: String, val title: String) : LiveEvent()
        data class ErrorDialog(val message: String, val title: String) : LiveEvent()
    }

    sealed class UiEvent {
        object ButtonPressed : UiEvent()
        object DialogConfirmed : UiEvent()
    }

    /**
     * Price, tax and cancelable are held as String rather than numeric or boolean types, and
     * discount and progress are nullable.
     */
    data class Model(
        val name: String,
        val images: List<Image>,
        val posName: String,
        val description: HtmlString,
        val discount: Discount?,
        val cancelable: String,
        val tax: String,
        val price: String,
        val posList: List<ShortPos>,
        val progress: String?,
        val buyButtonCaption: String,
        val buyButtonEnabled: Boolean
    ) {
        /**
         * Opening hours and distance are nullable, so an entry may carry nothing but its name.
         */
        data class ShortPos(
            val name: String,
            val openingHours: HtmlString?,
            val distanceMeters: String?
        )

        data class Image(
            val url: String,
            val copyright: String?
        )

        data class Discount(
            val imageUrl: String?,
            val text: String
        )
    }
}
