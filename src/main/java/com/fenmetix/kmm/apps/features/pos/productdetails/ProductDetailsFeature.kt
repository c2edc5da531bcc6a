/*
 * Runs the product details screen as a model-view-intent feature: it turns user wishes into
 * actions, actions into flows of effects, and effects into new state and one-off news. The
 * constructor builds the first state from the product, the point of service, the login flag and a
 * list of shops with distances from DistanceProvider. A Proceed action either asks for login or
 * runs ProductService.buyProduct and maps each purchase phase to an effect. The reducer folds
 * these effects into PrivateState, showing progress until success or failure. The news publisher
 * reports only purchase outcomes.
 */
package com.fenmetix.kmm.apps.features.pos.productdetails

import com.fenmetix.kmm.apps.Strings
import com.fenmetix.kmm.apps.component.service.product.ProductService
import com.fenmetix.kmm.apps.platform.utils.LocalizationKey
import com.fenmetix.kmm.apps.platform.utils.map.DistanceProvider
import com.fenmetix.kmm.system.domain.model.Availability
import com.fenmetix.kmm.system.domain.model.Discount
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.domain.model.ImageResource
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.domain.model.TaxedPrice
import com.fenmetix.kmm.system.domain.model.Validity
import com.fenmetix.kmm.system.mvi.feature.PrivateStateFeature
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The initial state is built once from the constructor arguments. The same distanceProvider goes
 * to the reducer, so a later UpdateDistance recomputes distances with it. bootstrapper and
 * postProcessor default to null and are passed on unchanged.
 */
class ProductDetailsFeature constructor(
    product: Product,
    pos: PointOfService,
    loggedIn: Boolean,
    distanceProvider: DistanceProvider,
    bootstrapper: (() -> Flow<Action>)? = null,
    postProcessor: ((Action, Effect, PrivateState) -> Action?)? = null,
    productService: ProductService
) : PrivateStateFeature<ProductDetails.Wish, ProductDetailsFeature.Action, ProductDetailsFeature.Effect, ProductDetails.State, ProductDetailsFeature.PrivateState, ProductDetails.News>(
    initialState = toState(product, pos, loggedIn, distanceProvider),
    bootstrapper = bootstrapper,
    actor = ProductDetailsActor(productService),
    reducer = ProductDetailsReducer(distanceProvider),
    wishToAction = {
        when (it) {
            ProductDetails.Wish.Proceed -> Action.Proceed
            // EnterCreditCardDetails becomes an action that is also an effect. The actor passes it
            // straight through, the reducer keeps the state, and the publisher gives no news.
            ProductDetails.Wish.EnterCreditCardDetails -> Action.GotoEnterCreditCardView
        }
    },
    postProcessor = postProcessor,
    newsPublisher = ProductDetailsNewsPublisher()
), ProductDetails {

    // Actions that are also effects are passed straight through by the actor.
    sealed interface Action {
        /**
         * UpdateDistance carries no data, because the reducer rereads the shop list from the
         * product in state.
         */
        object UpdateDistance : Action, Effect
        object Proceed : Action
        object GotoEnterCreditCardView : Action, Effect
        /**
         * The reducer only stores this flag. The next Proceed reads it to choose between buying
         * and OpenLogin.
         */
        data class LoggedInChange(val isLoggedIn: Boolean) : Action, Effect
    }

    sealed interface Effect {
        object OpenLogin : Effect
        object BuySuccess : Effect
        /**
         * Stored as state.progress. BuySuccess or any BuyFail clears it back to null.
         */
        data class ShowProgress(val message: LocalizationKey) : Effect

        /**
         * Both subtypes share one reducer branch that clears progress, while the news publisher
         * tells them apart.
         */
        sealed class BuyFail : Effect {
            data class Message(val key: LocalizationKey) : BuyFail()
            object NoPaymentDetailsPresent : BuyFail()
        }
    }

    // Only five values are constructor properties. The rest are set from product and pos in the
    // body, so every copy() recomputes them from the same product.
    data class PrivateState(
        val product: Product,
        val pos: PointOfService,
        override val progress: LocalizationKey?,
        override val loggedIn: Boolean,
        override val posList: List<ProductDetails.State.ShortPos>
    ) : ProductDetails.State {
        override val posName: String = pos.name

        override val name: String = product.name

        override val images: List<ImageResource> = product.images

        override val description: HtmlString? = product.description

        override val cancelable: Boolean = product.cancelable

        override val forwardable: Boolean = product.forwardable

        override val price: TaxedPrice? = product.price

        override val discount: Discount? = product.discount

        /**
         * Only OrderAhead products carry availability. Rented products report null, and validity
         * below follows the same rule.
         */
        override val availability: Availability?
            get() = when (val product = product) {
                is Product.Rented -> null
                is Product.OrderAhead -> product.availability
            }

        override val validity: Validity?
            get() = when (val product = product) {
                is Product.Rented -> null
                is Product.OrderAhead -> product.validity
            }
    }

    companion object {
        /**
         * progress starts as null because no purchase is running yet.
         */
        private fun toState(
            product: Product, pos: PointOfService,
            loggedIn: Boolean, distanceProvider: DistanceProvider
        ) =
            PrivateState(
                product = product,
                pos = pos,
                progress = null,
                loggedIn = loggedIn,
                posList = toStatePosList(product.posList, distanceProvider)
            )

        /**
         * Keeps the order of the product's shop list and asks distanceProvider for each shop's
         * distance at call time. For example, two shops give two entries, and an empty list gives
         * an empty result.
         */
        private fun toStatePosList(posList: List<Product.ShortPos>, distanceProvider: DistanceProvider) =
            posList.map { pos ->
                ProductDetails.State.ShortPos(
                    name = pos.name,
                    openingHours = pos.openingHours,
                    distance = distanceProvider.distanceTo(pos.address.position)
                )
            }
    }

    private class ProductDetailsReducer(
        private val distanceProvider: DistanceProvider
    ) : (PrivateState, Effect) -> PrivateState {
        /**
         * Each branch changes at most one field with copy(). OpenLogin and GotoEnterCreditCardView
         * return the state unchanged.
         */
        override operator fun invoke(
            state: PrivateState,
            effect: Effect
        ): PrivateState =
            when (effect) {
                Action.UpdateDistance -> state.copy(
                    posList = toStatePosList(
                        state.product.posList,
                        distanceProvider
                    )
                )

                Effect.OpenLogin -> state

                is Action.LoggedInChange -> state.copy(loggedIn = effect.isLoggedIn)

                is Effect.ShowProgress -> state.copy(progress = effect.message)

                // Success and both kinds of failure set progress to null so no progress message
                // stays shown.
                Effect.BuySuccess -> state.copy(progress = null)

                is Effect.BuyFail -> state.copy(progress = null)

                Action.GotoEnterCreditCardView -> state
            }
    }

    private class ProductDetailsActor(
        private val productService: ProductService
    ) : (PrivateState, Action) -> Flow<Effect> {
        /**
         * An action that is also an effect is emitted as a one-item flow. For Proceed while logged
         * in, the purchase phases become effects in order: Verify, Pay, RetrieveTickets and
         * Success give three ShowProgress effects and then BuySuccess. While logged out, a single
         * OpenLogin is emitted and the service is not called.
         */
        override fun invoke(state: PrivateState, action: Action): Flow<Effect> =
            when (action) {
                is Effect -> flowOf(action)
                Action.Proceed ->
                    if (state.loggedIn) {
                        productService.buyProduct(
                            product = state.product,
                            pos = state.pos
                        ).map { phase -> phase.toEffect() }
                    } else
                        flowOf(Effect.OpenLogin)
            }

        /**
         * The three working phases map to ShowProgress with their own message keys. Four failures
         * map to BuyFail.Message, and a missing payment method maps to its own subtype so it can
         * raise separate news.
         */
        private fun ProductService.Phases.toEffect(): Effect =
            when (this) {
                ProductService.Phases.Verify ->
                    Effect.ShowProgress(Strings.product_details_progress_verify_creditcard)

                ProductService.Phases.Pay ->
                    Effect.ShowProgress(Strings.product_details_progress_making_payment)

                ProductService.Phases.RetrieveTickets ->
                    Effect.ShowProgress(Strings.product_details_progress_retrieving_tickets)

                ProductService.Phases.Success -> Effect.BuySuccess

                ProductService.Phases.Fail.NoInternet -> Effect.BuyFail.Message(
                    Strings.error_no_internet_connection
                )

                ProductService.Phases.Fail.ServiceNotAvailable -> Effect.BuyFail.Message(
                    Strings.error_service_not_available
                )

                ProductService.Phases.Fail.Declined -> Effect.BuyFail.Message(
                    Strings.product_details_error_card_declined
                )

                ProductService.Phases.Fail.NoUnitsAvailable -> Effect.BuyFail.Message(
                    Strings.product_details_error_purchase_availability
                )

                ProductService.Phases.Fail.NoPaymentDetailsPresent -> Effect.BuyFail.NoPaymentDetailsPresent
            }
    }

    // News comes only from purchase outcomes, and every other effect yields null. For example, a
    // Declined phase becomes BuyFail.Message with the card-declined key, which is published as
    // News.Error with the purchase error title and that key.
    private class ProductDetailsNewsPublisher : (Action, Effect, PrivateState) -> ProductDetails.News? {
        override fun invoke(action: Action, effect: Effect, state: PrivateState): ProductDetails.News? =
            when (effect) {
                Effect.OpenLogin,
                is Action.LoggedInChange,
                Action.UpdateDistance,
                is Effect.ShowProgress,
                Action.GotoEnterCreditCardView -> null

                Effect.BuySuccess -> ProductDetails.News.Info(Strings.product_details_purchase_success)

                is Effect.BuyFail.NoPaymentDetailsPresent -> ProductDetails.News.NoPaymentDetailsPresent

                is Effect.BuyFail.Message -> ProductDetails.News.Error(
                    Strings.product_details_purchase_error_title,
                    effect.key
                )
            }
    }
}
