/*
 * Wires the point-of-service screens together: a map feature, a details feature for one point of
 * service and a product details feature, each started in a coroutine scope and shown through the
 * navigator. Map news opens the point-of-service details, and details news opens product details.
 * Location and login changes are pushed into the features as actions through three shared
 * bootstrap flows. Each details feature runs in its own MainScope, which is cancelled and replaced
 * whenever a new screen of that kind is built, so only the newest instance keeps running.
 */
package com.fenmetix.kmm.apps.features.pos

import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.component.service.pos.PosService
import com.fenmetix.kmm.apps.component.service.product.ProductService
import com.fenmetix.kmm.apps.component.service.userdata.UserDataService
import com.fenmetix.kmm.apps.features.pos.map.MapFeature
import com.fenmetix.kmm.apps.features.pos.map.PosMap
import com.fenmetix.kmm.apps.features.pos.map.PosMapViewModel
import com.fenmetix.kmm.apps.features.pos.map.PosMapViewModelImpl
import com.fenmetix.kmm.apps.features.pos.posdetails.PosDetailsFeature
import com.fenmetix.kmm.apps.features.pos.posdetails.PosDetailsViewModelImpl
import com.fenmetix.kmm.apps.features.pos.productdetails.ProductDetailsFeature
import com.fenmetix.kmm.apps.features.pos.productdetails.ProductDetailsViewModelImpl
import com.fenmetix.kmm.apps.platform.Navigator
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.platform.utils.map.Distance
import com.fenmetix.kmm.apps.platform.utils.map.DistanceProvider
import com.fenmetix.kmm.apps.platform.utils.map.MapUtils
import com.fenmetix.kmm.apps.utils.isLoggedIn
import com.fenmetix.kmm.system.domain.model.GeoPosition
import com.fenmetix.kmm.system.domain.model.PointOfService
import com.fenmetix.kmm.system.domain.model.Product
import com.fenmetix.kmm.system.mvi.Store
import com.fenmetix.kmm.system.mvi.feature.Feature
import com.fenmetix.kmm.system.utils.LoggingExceptionHandler
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

class PosController(
    private val posService: PosService,
    private val utils: Utils,
    private val navigator: Navigator,
    private val mapUtils: MapUtils,
    private val productService: ProductService,
    private val userDataService: UserDataService,
    private val loginFeature: Feature<*, *, *>,
    private val loginStore: Store<Authentication.State>,
    private val scope: CoroutineScope,
) {

    /**
     * These flows have no replay, so an action emitted while no feature is collecting the flow is
     * dropped. A running feature gets actions here only from this class: distance updates, login
     * changes and product refreshes.
     */
    private val posDetailsBootstrapFlow = MutableSharedFlow<PosDetailsFeature.Action>()
    private val productDetailsBootstrapFlow = MutableSharedFlow<ProductDetailsFeature.Action>()
    private val posMapBootstrapFlow = MutableSharedFlow<MapFeature.Action>()

    /**
     * Properties are initialised in declaration order, so the map feature is already started
     * before the collectors in the init block subscribe to its news.
     */
    private val mapFeature: MapFeature =
        MapFeature(posService, PosDistanceProvider(), { posMapBootstrapFlow }).also {
            it.start(scope)
        }
    val posMapViewModel: PosMapViewModel = PosMapViewModelImpl(mapFeature, scope, utils)

    /**
     * Declared without an initialiser, so the init block must assign both scopes before the
     * constructor finishes.
     */
    private var posDetailsScope: CoroutineScope
    private var productDetailsScope: CoroutineScope

    init {
        // Any change of the user's location makes all three features recompute distances. Each
        // feature then reads the new position through a PosDistanceProvider.
        scope.launch(LoggingExceptionHandler()) {
            mapUtils.state.collect {
                posDetailsBootstrapFlow.emit(PosDetailsFeature.Action.UpdateDistance)
                productDetailsBootstrapFlow.emit(ProductDetailsFeature.Action.UpdateDistance)
                posMapBootstrapFlow.emit(MapFeature.Action.UpdateDistance)
            }
        }

        scope.launch(LoggingExceptionHandler()) {
            // FocusPos is ignored here. Only ShowPosDetails leads to navigation, using the
            // collector's own coroutine scope.
            mapFeature.news.collect {
                Napier.d("Map news: $it")
                when (it) {
                    is PosMap.News.FocusPos -> {}
                    is PosMap.News.ShowPosDetails -> {
                        navigateToPosDetails(this, it.pos)
                    }
                }
            }
        }

        scope.launch(LoggingExceptionHandler()) {
            loginStore.state.collect {
                // A login change reaches only product details, which also gets the login state at
                // creation and so stays current after the user logs in from its modal.
                productDetailsBootstrapFlow.emit(ProductDetailsFeature.Action.LoggedInChange(it.isLoggedIn()))
            }
        }
        posDetailsScope = MainScope()
        productDetailsScope = MainScope()
    }

    private fun navigateToPosDetails(scope: CoroutineScope, pos: PointOfService) {
        Napier.d("navigating to pos details")


        // Cancelling the old scope stops the previous details feature and its news collector
        // before a replacement is built.
        posDetailsScope?.cancel("Canceling old feature since it is remade now")
        posDetailsScope = MainScope()
        // The posDetailsScope field is read when this coroutine runs, not at launch.
        scope.launch(LoggingExceptionHandler()) { makeAndNavigateToPosDetails(pos, posDetailsScope) }
    }

    /**
     * The news collector launched below is a child of the details scope passed in, not of the
     * receiver scope.
     */
    private suspend fun CoroutineScope.makeAndNavigateToPosDetails(pos: PointOfService, scope: CoroutineScope) {
        val posDetailsFeature = PosDetailsFeature(
            pos,
            posService,
            utils,
            PosDistanceProvider(),
        ) { posDetailsBootstrapFlow }
            .also { it.start(scope) }
            .also {
                scope.launch(
                    LoggingExceptionHandler()
                ) {
                    it.news.collect { news ->
                        Napier.d("Pos details news: $news")
                        // Every news item builds a new product details screen, using the login
                        // state at that moment.
                        makeAndNavigateToProductDetails(news.product, news.pos, loginStore.isLoggedIn())
                    }
                }
            }
        // The products load is triggered only after start, so the new feature may already be
        // collecting the bootstrap flow when this action is emitted.
        posDetailsBootstrapFlow.emit(PosDetailsFeature.Action.UpdateProducts)

        navigator.navigate(
            Navigator.View.PosDetails(
                PosDetailsViewModelImpl(
                    posDetailsFeature,
                    utils,
                    scope,
                )
            )
        )
    }

    private fun makeAndNavigateToProductDetails(product: Product, pos: PointOfService, loggedIn: Boolean) {
        Napier.d("navigating to product details")

        // Cancelling here ends the previous product details feature and any refresh coroutine its
        // post processor launched in that scope.
        productDetailsScope?.cancel("Canceling old feature since it is remade now")

        productDetailsScope = MainScope()
        navigator.navigate(
            Navigator.View.ProductDetails(
                makeProductDetailsViewModel(productDetailsScope, product, pos, loggedIn)
            )
        )
    }


    private fun makeProductDetailsViewModel(
        scope: CoroutineScope,
        product: Product,
        pos: PointOfService,
        loggedIn: Boolean
    ): ProductDetailsViewModelImpl {
        val productDetailsFeature = ProductDetailsFeature(
            product, pos, loggedIn, PosDistanceProvider(), { productDetailsBootstrapFlow }, ProductDetailsPostProcessor(scope),
            productService
        ).also { it.start(scope) }
        return ProductDetailsViewModelImpl(
            productDetailsFeature,
            utils,
            scope
        )
    }

    /**
     * Called with each action, its effect and the private state. Every path returns null, so it
     * never feeds a follow-up action back into the feature.
     */
    internal inner class ProductDetailsPostProcessor(
        private val scope: CoroutineScope
    ) : (ProductDetailsFeature.Action, ProductDetailsFeature.Effect, ProductDetailsFeature.PrivateState) -> ProductDetailsFeature.Action? {

        override operator fun invoke(
            action: ProductDetailsFeature.Action, effect: ProductDetailsFeature.Effect, state: ProductDetailsFeature.PrivateState
        ): ProductDetailsFeature.Action? {
            when {
                // The action is checked before the effects and returns early, so the effects of a
                // credit card action are never examined.
                action is ProductDetailsFeature.Action.GotoEnterCreditCardView -> {
                    navigateToCreditCardView()
                    return null
                }
                effect is ProductDetailsFeature.Effect.OpenLogin -> {
                    navigator.transitionModal(loginFeature)
                }
                effect is ProductDetailsFeature.Effect.BuySuccess -> {
                    // Emit is suspending and invoke is not, so the refresh of the details product
                    // list is launched in the product details scope.
                    scope.launch(LoggingExceptionHandler()) {
                        posDetailsBootstrapFlow.emit(PosDetailsFeature.Action.UpdateProducts)
                    }
                }
            }
            return null
        }
        private fun navigateToCreditCardView() {
            scope.launch {
                val deletable = userDataService.canDeletePaymentMethod()
                navigator.navigate(Navigator.View.EnterCreditCardView(deletable))
            }
        }
    }

    private inner class PosDistanceProvider : DistanceProvider {
        override fun distanceTo(position: GeoPosition): Distance? {
            // The location is read at call time, so distances follow the latest map state. An
            // undefined location yields null instead of a distance.
            val location = mapUtils.state.value
            return when (location) {
                is MapUtils.Location.Defined -> mapUtils.calculateDistance(location.position, position)
                MapUtils.Location.Undefined -> null
            }
        }
    }

}
