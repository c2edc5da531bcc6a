/*
 * Composition root for the client app: builds storage, authentication, the HTTP API and the
 * services and features on top of them, and ties each to the platform's main scope. Property
 * initializers run top to bottom, so each object is created after the ones it receives, and
 * several features are started as soon as they exist. The class then offers navigation helpers
 * that open the feedback, app-support and web views.
 */
package com.fenmetix.kmm.apps.configuration

import com.fenmetix.kmm.apps.component.authentication.Authenticator
import com.fenmetix.kmm.apps.component.authentication.LoginManager
import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.backend.ApiConfig
import com.fenmetix.kmm.apps.component.backend.HttpCalls
import com.fenmetix.kmm.apps.component.repository.LocalPosRepository
import com.fenmetix.kmm.apps.component.repository.localstorage.KmmLocalStorage
import com.fenmetix.kmm.apps.component.service.CardServiceImpl
import com.fenmetix.kmm.apps.component.service.DeepLinkService
import com.fenmetix.kmm.apps.component.service.FeedbackService
import com.fenmetix.kmm.apps.component.service.FeratelCardService
import com.fenmetix.kmm.apps.component.service.pos.KmmPosService
import com.fenmetix.kmm.apps.component.service.pos.PosService
import com.fenmetix.kmm.apps.component.service.product.KmmProductService
import com.fenmetix.kmm.apps.component.service.product.PaymentKeyProvider
import com.fenmetix.kmm.apps.component.service.product.ProductService
import com.fenmetix.kmm.apps.component.service.ticket.KmmTicketService
import com.fenmetix.kmm.apps.component.service.ticket.TicketService
import com.fenmetix.kmm.apps.component.service.userdata.KmmUserDataService
import com.fenmetix.kmm.apps.component.service.userdata.UserDataService
import com.fenmetix.kmm.apps.features.AppSuportFeature
import com.fenmetix.kmm.apps.features.FeedbackFeature
import com.fenmetix.kmm.apps.features.GuestCardDetails
import com.fenmetix.kmm.apps.features.TicketDetails
import com.fenmetix.kmm.apps.features.authentication.AuthenticationController
import com.fenmetix.kmm.apps.features.pos.PosController
import com.fenmetix.kmm.apps.platform.NativePayment
import com.fenmetix.kmm.apps.platform.Navigator
import com.fenmetix.kmm.apps.platform.Platform
import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfigService
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.platform.utils.map.MapUtils
import com.fenmetix.kmm.apps.utils.event.SystemEventQueue
import com.fenmetix.kmm.system.domain.UserCategory

class ClientMainConfiguration(
    override val utils: Utils,
    val platform: Platform,
    private val navigator: Navigator,
    apiConfig: ApiConfig,
    mapUtils: MapUtils,
    nativePayment: NativePayment
) : MainConfiguration {
    /**
     * Created first because HttpCalls and LoginManager below both receive this same queue.
     */
    val systemEventQueue = SystemEventQueue(platform.mainScope)
    private val localStorage = KmmLocalStorage(platform.nativeStorage)
    private val authenticator = Authenticator(platform.nativeAccount, localStorage)
    /**
     * Needs the authenticator and the event queue, so it must stay below them; every
     * backend-facing service here shares this one instance.
     */
    override val api: Api = HttpCalls(apiConfig, authenticator, systemEventQueue)
    /**
     * Declared as the interface but built as CardServiceImpl; the casts passed to DeepLinkService
     * and ClientController depend on that concrete type.
     */
    val feratelCardService: FeratelCardService = CardServiceImpl(api, localStorage)

    private val fenmetixWrapper = platform.fenmetixWrapper
    private val productService: ProductService = KmmProductService(nativePayment, api)
    val userDataService: UserDataService = KmmUserDataService(api)
    /**
     * Same object as userDataService, seen through the PaymentKeyProvider type; the cast is
     * checked when this configuration is built and throws if the type does not match.
     */
    val paymentKeyProvider: PaymentKeyProvider = userDataService as PaymentKeyProvider
    val ticketService: TicketService = KmmTicketService(formatter = utils)

    /**
     * This manager also serves as the Store that ClientController watches for login state.
     */
    val loginManager = LoginManager(authenticator, fenmetixWrapper, api, UserCategory.CLIENT, systemEventQueue)
    override val nativeConfigService = NativeConfigService(api, localStorage, platform.mainScope)

    val guestCardDetails = GuestCardDetails(utils).apply {
        start(platform.mainScope)
    }
    val ticketDetails = TicketDetails(utils, api, platform.mainScope).apply {
        start(platform.mainScope)
    }

    /**
     * apply starts the login and register parts on the main scope before the controller is handed
     * to DeepLinkService and PosController.
     */
    val authenticationController = AuthenticationController(platform.mainScope, navigator, loginManager, utils).apply {
        login.start(platform.mainScope)
        register.start(platform.mainScope)
    }

    val deepLinkService = DeepLinkService(
        authenticator,
        feratelCardService as CardServiceImpl,
        platform,
        authenticationController,
        utils
    )

    private val feedbackService = FeedbackService(api, localStorage, authenticator)
    /**
     * One feedback feature is built and started here and reused by every openFeedbackView call.
     */
    private val feedbackFeature = FeedbackFeature(feedbackService, utils).apply {
        start(platform.mainScope)
    }

    private val localPosRepository = LocalPosRepository(localStorage)
    private val posService: PosService = KmmPosService(localPosRepository, api, utils)
    /**
     * Receives the already started login feature and loginManager along with the POS service.
     */
    val posController = PosController(posService, utils, navigator, mapUtils, productService, userDataService, authenticationController.login, loginManager, platform.mainScope)

    /**
     * Built last; its init begins collecting loginManager's state on the main scope, so login
     * reactions start as soon as this configuration exists.
     */
    val clientController = ClientController(platform, loginManager, nativePayment, nativeConfigService, feratelCardService as CardServiceImpl, utils)

    fun openFeedbackView() {
        navigator.navigate(Navigator.View.FeedbackView(feedbackFeature))
    }

    fun openAppSuportView() {
        // Unlike the feedback view, each call creates and starts a new support feature on the main
        // scope.
        val feature = AppSuportFeature(feedbackService, utils).apply {
            start(platform.mainScope)
        }
        navigator.navigate(Navigator.View.AppSupportView(feature))
    }

    fun openWebView(url: String) {
        navigator.navigate(Navigator.View.WebView(url))
    }
}
