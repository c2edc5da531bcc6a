package com.fenmetix.kmm.apps.platform

import com.fenmetix.kmm.apps.features.AppSuportFeature
import com.fenmetix.kmm.apps.features.FeedbackFeature
import com.fenmetix.kmm.apps.features.GuestCardDetails
import com.fenmetix.kmm.apps.features.TicketDetails
import com.fenmetix.kmm.apps.features.pos.map.PosMapViewModel
import com.fenmetix.kmm.apps.features.pos.posdetails.PosDetailsViewModel
import com.fenmetix.kmm.apps.features.pos.productdetails.ProductDetailsViewModel
import com.fenmetix.kmm.system.mvi.feature.Feature

/**
 * Specifies available native views and their behaviour.
 */
interface Navigator {


    /**
     * Opens the next view depending on the current.
     */
    fun navigate(to: View)

    /**
     * Available views on native side. Some should be used as a modal and some as a transition.
     * This makes this interface only usable for containerized navigation.
     */
    sealed class View {

        /**
         * The map view detail screen on all platforms.
         */
        data class PosDetails(val viewModel: PosDetailsViewModel): View()

        /**
         * The single product detail view on all platforms.
         */
        data class ProductDetails(val viewModel: ProductDetailsViewModel): View()

        /**
         * Modal for entering new card details or managing existing ones.
         */
        data class EnterCreditCardView(val canDeleteCard: Boolean): View()

        // Each view holds the given feature or view model instance itself, so the native screen
        // works on the same object as shared code. Data class equality compares these held
        // instances.
        data class GuestCardView(val feature: GuestCardDetails): View()

        data class TicketView(val feature: TicketDetails): View()

        data class AppSupportView(val feature: AppSuportFeature): View()

        data class FeedbackView(val feature: FeedbackFeature): View()

        // The URL is passed on as a plain string and is not checked here.
        data class WebView(val url: String): View()

        // Uses the same view model type as the map, so search and map can share one instance.
        data class MapSearchView(val viewModel: PosMapViewModel) : View()

        /**
         * Modal to enter user details and create an account.
         */
        object RegisterView: View()
    }

    /**
     * Transitions to another feature and melds them together if they have candidates to meld.
     */
    fun transitionModal(to: Feature<*, *, *>)
}
