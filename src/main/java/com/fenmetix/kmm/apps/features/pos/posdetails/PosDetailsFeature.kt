/*
 * Runs the point-of-service details screen as an MVI feature. Wishes pass straight in as actions,
 * and the actor turns each action into a flow of effects. The reducer folds those effects into
 * PrivateState, and the news publisher emits a ShowProductDetails event when a product is
 * selected. Products are loaded through PosService only when an UpdateProducts action arrives, for
 * example from the optional bootstrapper.
 */
package com.fenmetix.kmm.apps.features.pos.posdetails

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.service.pos.DataResult
import com.fenmetix.kmm.apps.component.service.pos.PosService
import com.fenmetix.kmm.apps.platform.utils.LocalizationKey
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.platform.utils.map.Distance
import com.fenmetix.kmm.apps.platform.utils.map.DistanceProvider
import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.OpeningHours
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.mvi.feature.PrivateStateFeature
import com.fenmetix.kmm.system.utils.Localization
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * The positional initial-state arguments set productListError to null, truncateDescription to
 * true, the distance to the value computed once here, and productsList to an empty list rather
 * than null. wishToAction can be the identity because every Wish is already an Action.
 */
class PosDetailsFeature(
    pos: PointOfService,
    posService: PosService,
    utils: Utils,
    distanceProvider: DistanceProvider,
    bootstrapper: (() -> Flow<Action>)? = null
) : PrivateStateFeature<
    PosDetailsFeature.Wish, PosDetailsFeature.Action, PosDetailsFeature.Effect, PosDetails.State, PosDetailsFeature.PrivateState, PosDetailsFeature.ShowProductDetails>(
    initialState = PrivateState(pos = pos, null, true, distanceProvider.distanceTo(pos.address.position), listOf()),
    bootstrapper = bootstrapper,
    actor = PosDetailsActor(posService),
    reducer = PosDetailsReducer(utils, distanceProvider),
    wishToAction = { it },
    newsPublisher = PosDetailsNewsPublisher()
), PosDetails {

    // Every field outside the constructor is read from pos at construction, so copy(pos = ...) in
    // the reducer also refreshes name, images, navigationTarget and the rest.
    data class PrivateState(
        val pos: PointOfService,
        override val productListError: String?,
        override val truncateDescription: Boolean,
        override val distance: Distance?,
        override val productsList: List<Product>?
    ) : PosDetails.State {

        override val name: String? = pos.name

        override val images = pos.images
        override val description: HtmlString? = pos.description
        override val openingHours: OpeningHours? = pos.openingHours
        override val phoneNumber: String? = pos.phoneNumber
        override val navigationTarget: GeoPosition = pos.address.position
        override val iconUrl: String? = pos.iconUrl
        override val url: String? = pos.url
        override val isEvent: Boolean = pos.isEvent
    }

    // Both wishes are also Effects, so the actor passes them on unchanged to the reducer and the
    // news publisher.
    sealed class Wish : Action {
        data class ShowProductDetails(val id: Product.Id) : Wish(), Effect
        object ToggleDescriptionTruncation : Wish(), Effect
    }

    sealed interface Action {
        /**
         * UpdateDistance is also an Effect and reaches the reducer directly. UpdateProducts is
         * not, so the actor must turn it into effects by loading products.
         */
        object UpdateDistance : Action, Effect
        object UpdateProducts : Action
    }

    sealed interface Effect {
        data class UpdatePos(val pos: PointOfService): Effect
        data class UpdateProducts(val products: List<Product>): Effect
        /**
         * Carries a key, not text; the reducer localizes it into productListError.
         */
        data class LoadingError(val message: LocalizationKey): Effect
    }

    // News sent out of the feature. Unlike Wish.ShowProductDetails, which carries only an id, it
    // holds the resolved product and its pos.
    data class ShowProductDetails(val product: Product, val pos: PointOfService)

    companion object {
        const val MAX_DESCRIPTION_CHARS = 200
        const val ELLIPSIS = " ..."
    }

    private class PosDetailsActor(private val posService: PosService) : (PrivateState, Action) -> Flow<Effect> {

        override fun invoke(state: PrivateState, action: Action): Flow<Effect> {
            // The when is exhaustive because every Wish and UpdateDistance match the Effect
            // branch, leaving only UpdateProducts.
            return when(action) {
                is Effect -> flowOf(action) //Pass the effects
                is Action.UpdateProducts -> flow {
                    // Each result is mapped as it arrives. A result that matches none of the three
                    // branches emits nothing, so the state stays as it was.
                    posService.getProducts(pos = state.pos).collect { productResult ->
                        when {
                            productResult == DataResult.Fail.NoInternet ->
                                emit(Effect.LoadingError(Strings.posdetails_error_products_no_internet))
                            productResult == DataResult.Fail.ServiceNotAvailable ->
                                emit(Effect.LoadingError(Strings.posdetails_error_products_service_not_available))
                            productResult is DataResult.Success ->
                                emit(Effect.UpdateProducts(productResult.value))
                        }
                    }
                }
            }
        }
    }

    private class PosDetailsReducer(
        private val localization: Localization,
        private val distanceProvider: DistanceProvider
    ) : (PrivateState, Effect) -> PrivateState {
        /**
         * LoadingError nulls productsList, so later product selections find nothing to publish.
         * UpdateProducts clears any earlier error and also refreshes the distance.
         */
        override fun invoke(state: PrivateState, effect: Effect): PrivateState =
            when (effect) {
                is Effect.UpdatePos -> state
                    .copy(pos = effect.pos)
                    .updateDistance(effect.pos.address.position)
                Wish.ToggleDescriptionTruncation -> state.copy(truncateDescription = !state.truncateDescription)
                // navigationTarget always mirrors the current pos address, so this recomputes the
                // distance to where the pos is now.
                Action.UpdateDistance -> state.updateDistance(state.navigationTarget)
                is Effect.LoadingError -> state.copy(
                    productListError = effect.message.localize(localization),
                    productsList = null
                )
                is Wish.ShowProductDetails -> state
                is Effect.UpdateProducts -> state
                    .copy(productListError = null, productsList = effect.products)
                    .updateDistance(state.navigationTarget)
            }

        // Clears the distance when there is no target or no distance to it
        private fun PrivateState.updateDistance(target: GeoPosition?) =
            target
                ?.let { distanceProvider.distanceTo(it) }
                ?.let { copy(distance = it) }
                ?: copy(distance = null)
    }

    private class PosDetailsNewsPublisher :
        (Action, Effect, PrivateState) -> ShowProductDetails? {

        /**
         * Only a Wish.ShowProductDetails action can yield news, by matching its id against the
         * current productsList. If the id is absent, or the list is null after a loading error,
         * the result is null and nothing is published.
         */
        override fun invoke(action: Action, effect: Effect, state: PrivateState): ShowProductDetails? =
            when (action) {
                is Wish.ShowProductDetails ->
                    state.productsList?.find { it.id == action.id }
                        ?.let { ShowProductDetails(it, state.pos) }
                else -> null
            }
    }
}
