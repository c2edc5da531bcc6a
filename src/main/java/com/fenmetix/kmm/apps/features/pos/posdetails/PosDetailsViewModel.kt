/*
 * Defines the view-model contract for the point-of-service details screen: it takes UiEvent values
 * and publishes Model snapshots, and its third type argument is Nothing, so no value of that kind
 * can exist. Model carries strings and HtmlString values, such as distanceMeters and
 * distanceMinutes, where PosDetails.State carries domain types like Distance.
 */
package com.fenmetix.kmm.apps.features.pos.posdetails

import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.mvi.feature.MviViewModel

interface PosDetailsViewModel : MviViewModel<PosDetailsViewModel.UiEvent, PosDetailsViewModel.Model, Nothing> {
    sealed class UiEvent {
        object DescriptionPressed : UiEvent()
        data class ProductPressed(val id: Model.Product.Id) : UiEvent()
    }

    data class Model(
        val name: String,
        val images: List<Image>,
        val description: HtmlString,
        val openingHoursCaption: String,
        val openingHours: HtmlString?,
        val distanceMeters: String?,
        val distanceMinutes: String?,
        val phoneNumber: String?,
        val navigationTarget: GeoPosition?,
        val productsList: List<Product>?,
        val productListError: String?,
        val url: String?
    ) {
        data class Image(
            val url: String,
            val copyright: String?
        )

        data class Product(
            val id: Id,
            val name: String,
            val iconUrl: String,
            val price: String,
            val available: Boolean
        ) {
            /**
             * ProductPressed takes this wrapper rather than a bare String, and as a data class it
             * compares by value.
             */
            data class Id(val value: String)
        }
    }
}
