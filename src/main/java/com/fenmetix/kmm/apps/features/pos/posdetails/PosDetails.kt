/*
 * Defines the contract of the point-of-service details feature: a Feature that takes
 * PosDetailsFeature.Wish inputs, holds a PosDetails.State and uses
 * PosDetailsFeature.ShowProductDetails as its third type argument.
 */
package com.fenmetix.kmm.apps.features.pos.posdetails

import com.fenmetix.kmm.apps.platform.utils.map.Distance
import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.ImageResource
import com.fenmetix.kmm.system.domain.model.OpeningHours
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.mvi.feature.Feature

interface PosDetails : Feature<PosDetailsFeature.Wish, PosDetails.State, PosDetailsFeature.ShowProductDetails> {
    /**
     * Fields the point of service may lack are nullable, like their counterparts in
     * PosDetailsViewModel.Model.
     */
    interface State {
        val url: String?
        val images: List<ImageResource>
        val name: String?
        val description: HtmlString?
        val iconUrl: String?
        val distance: Distance?
        val openingHours: OpeningHours?
        val phoneNumber: String?
        val isEvent: Boolean
        val truncateDescription: Boolean
        /**
         * Non-null here, whereas Model.navigationTarget in the view model may be null.
         */
        val navigationTarget: GeoPosition
        /**
         * These are two separate nullable fields, so a state may hold a list, an error, both or
         * neither; nothing here enforces which.
         */
        val productsList: List<Product>?
        val productListError: String?
    }
}
