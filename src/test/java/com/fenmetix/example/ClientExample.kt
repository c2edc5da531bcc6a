package com.fenmetix.example

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.toArgb
import com.fenmetix.client.AndroidPlatform
import com.fenmetix.client.R
import com.fenmetix.client.ui.compose.theme.LightColorPalette
import com.fenmetix.core.sdk.client.FenmetixClientFactory
import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.component.backend.ApiConfig
import com.fenmetix.kmm.apps.component.service.FeratelCardNumber
import com.fenmetix.kmm.apps.component.service.FeratelCardService
import com.fenmetix.kmm.apps.component.service.lock.Lock
import com.fenmetix.kmm.apps.component.service.lock.LockNumber
import com.fenmetix.kmm.apps.component.service.lock.TelvovexLockService
import com.fenmetix.kmm.apps.component.service.product.PaymentKey
import com.fenmetix.kmm.apps.configuration.ClientMainConfiguration
import com.fenmetix.kmm.apps.features.AppSuportFeature
import com.fenmetix.kmm.apps.features.GuestCardDetails
import com.fenmetix.kmm.apps.features.FeedbackFeature
import com.fenmetix.kmm.apps.features.TicketDetails
import com.fenmetix.kmm.apps.features.authentication.Login
import com.fenmetix.kmm.apps.features.authentication.register.Register
import com.fenmetix.kmm.apps.features.pos.map.PosMapViewModel
import com.fenmetix.kmm.apps.features.pos.posdetails.PosDetailsViewModel
import com.fenmetix.kmm.apps.features.pos.productdetails.ProductDetailsViewModel
import com.fenmetix.kmm.apps.platform.Navigator
import com.fenmetix.kmm.apps.platform.utils.AndroidUtils
import com.fenmetix.kmm.apps.platform.utils.Colors
import com.fenmetix.kmm.apps.platform.utils.map.AndroidMapUtils
import com.fenmetix.kmm.system.domain.AddressDTO
import com.fenmetix.kmm.system.domain.CategoryDTO
import com.fenmetix.kmm.system.domain.Currency
import com.fenmetix.kmm.system.domain.DiscountDTO
import com.fenmetix.kmm.system.domain.FeratelCardDTO
import com.fenmetix.kmm.system.domain.MerchantDTO
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ShopDTO
import com.fenmetix.kmm.system.domain.Tax
import com.fenmetix.kmm.system.domain.model.Cents
import com.fenmetix.kmm.system.domain.model.Color
import com.fenmetix.kmm.system.domain.model.Price
import com.fenmetix.kmm.system.domain.model.Rating
import com.fenmetix.stubs.backend.BackendStandIn
import com.fenmetix.stubs.client.BillingStandIn
import com.fenmetix.stubs.client.RecordingNavigator
import com.fenmetix.stubs.client.TelvovexSdkBridge
import com.fenmetix.stubs.cognito.CognitoStandIn
import com.telvovex.protobuffer.PBBLEAdvertisementInfo.PB_BLE_AdvertisementInfo
import com.telvovex.protobuffer.PBBLEAdvertisementInfoEcoLock.PB_BLE_AdvertisementInfoEcoLock
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The caller's part of a client app around [ClientMainConfiguration]: what a client app hands in (a
 * [RecordingNavigator] for its screens, a [BillingStandIn] for the app-store billing), AndroidUtils and
 * AndroidPlatform built as the kiosk builds them, and the stand-ins of the backend (on the app's
 * applicationServerAddress, 127.0.0.1:8080) and of the Cognito user pool. Each function below does what one
 * screen of the app does and gives back what the shared code answered. Runs on Robolectric's main thread:
 * [await] lets the main looper run until an answer is there.
 */
class ClientApp(val context: Application = RuntimeEnvironment.getApplication()) {
    val cognito = CognitoStandIn(
        context.getString(R.string.userPoolId), context.getString(R.string.clientId), context.getString(R.string.clientSecret)
    ).start()
    val backend = BackendStandIn(requestedPort = 8080, mobileApiKey = context.getString(R.string.fenmetixMobileApiKey))
        .apply { userForAccessToken = { cognito.accessTokenUser(it) } }
        .start()
    val navigator = RecordingNavigator()
    val billing = BillingStandIn()
    private val scope = MainScope()
    val configuration = ClientMainConfiguration(
        AndroidUtils(context, object : Colors {
            override val primary: Color = Color(String.format("#%06X", 0xFFFFFF and LightColorPalette.primary.toArgb()))
        }),
        AndroidPlatform(context, context, FenmetixClientFactory.newInstance(context), scope),
        navigator,
        ApiConfig(
            context.getString(R.string.fenmetixMobileApiKey),
            context.getString(R.string.applicationServerAddress),
            "2.13.0"
        ),
        AndroidMapUtils(context),
        billing
    ).apply { clientController.initialize() }

    fun stop() {
        scope.cancel()
        backend.stop()
        cognito.stop()
    }

    /** Runs the main looper until [value] gives an answer (at most [timeoutMs]). */
    fun <T : Any> await(what: String, timeoutMs: Long = 20_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("No answer: $what")
            Thread.sleep(10)
        }
    }

    /** Keeps what [flow] emits from now on (news and single events are not replayed). */
    fun <T> record(flow: Flow<T>): List<T> {
        val seen = CopyOnWriteArrayList<T>()
        scope.launch { flow.collect { seen.add(it) } }
        shadowOf(Looper.getMainLooper()).idle()
        return seen
    }

    private inline fun <reified V : Navigator.View> shown(): V? = navigator.shown.filterIsInstance<V>().lastOrNull()

    /** Sample content of the backend: two shops with products, one guest card type. */
    fun addSampleData() {
        val merchant = MerchantDTO(resourceId = "acct_seebad", companyName = "Seebad GmbH")
        val now = System.currentTimeMillis()
        backend.addShop(
            ShopDTO(
                resourceId = "shop-strandbad", name = "Strandbad Klagenfurt", iconUrl = "https://example.org/bath.png",
                address = AddressDTO(street = "Metnitzstrand 2", city = "Klagenfurt", country = "AT", postalCode = "9020", geoLat = "46.6167", geoLong = "14.2611"),
                categories = listOf(CategoryDTO(1, "Baden", "https://example.org/swim.png", 1)),
                description = "Strandbad am Wörthersee", merchant = merchant
            ),
            listOf(
                ProductDTO(
                    resourceId = "day-ticket", name = "Tageskarte", price = 800, currency = Currency.EUR, tax = Tax("USt", 10),
                    merchant = merchant, discount = DiscountDTO(25, "Sommer"), serviceEndAbsolute = now + 30L * 24 * 3600 * 1000
                ),
                ProductDTO(resourceId = "old-ticket", name = "Saisonkarte 2023", price = 9000, currency = Currency.EUR, tax = Tax("USt", 10),
                    merchant = merchant, serviceEndAbsolute = now - 1000)
            )
        )
        backend.addShop(
            ShopDTO(
                resourceId = "shop-pyramidenkogel", name = "Pyramidenkogel", iconUrl = "https://example.org/tower.png",
                address = AddressDTO(street = "Linden 62", city = "Keutschach", country = "AT", postalCode = "9074", geoLat = "46.6106", geoLong = "14.1561"),
                categories = listOf(CategoryDTO(2, "Ausflug", "https://example.org/trip.png", 2))
            )
        )
        backend.addFeratelCardType(FeratelCardDTO("woerthersee", "Wörthersee Card", "https://example.org/card.png"))
    }

    // ---- POS list and search (getShops) ----

    fun posMap(): PosMapViewModel.Model.Map {
        val viewModel = configuration.posController.posMapViewModel
        viewModel.dispatch(PosMapViewModel.UiEvent.OnResume)
        return await("POS list") { (viewModel.currentState as? PosMapViewModel.Model.Map)?.takeIf { it.posMarkers.isNotEmpty() } }
    }

    fun search(text: String): PosMapViewModel.Model.Search {
        val viewModel = configuration.posController.posMapViewModel
        // The search view resumes (loads the list) like the map
        viewModel.dispatch(PosMapViewModel.UiEvent.OnResume)
        viewModel.dispatch(PosMapViewModel.UiEvent.SearchPressed)
        viewModel.dispatch(PosMapViewModel.UiEvent.SearchChanged(text))
        return await("search '$text'") { (viewModel.currentState as? PosMapViewModel.Model.Search)?.takeIf { it.search == text && it.result.isNotEmpty() } }
    }

    // ---- POS details with its products (getProducts) ----

    /** Picks a search result, which opens its details; gives them once the products are there. */
    fun posDetails(pos: PosMapViewModel.PoS.Id): PosDetailsViewModel {
        configuration.posController.posMapViewModel.dispatch(PosMapViewModel.UiEvent.PosPressed(pos))
        val view = await("POS details") { shown<Navigator.View.PosDetails>() }
        await("products") { view.viewModel.currentState.productsList?.takeIf { it.isNotEmpty() } }
        return view.viewModel
    }

    // ---- product details and buy (prepareBuyProduct) ----

    fun productDetails(posDetails: PosDetailsViewModel, product: PosDetailsViewModel.Model.Product.Id): ProductDetailsViewModel {
        val before = navigator.shown.size
        posDetails.dispatch(PosDetailsViewModel.UiEvent.ProductPressed(product))
        val view = await("product details") { navigator.shown.drop(before).filterIsInstance<Navigator.View.ProductDetails>().lastOrNull() }
        return await("product model") { view.viewModel.takeIf { it.currentState.name.isNotEmpty() } }
    }

    /** Presses buy: logged out it opens the login (the feature shown is given back), logged in it pays. */
    fun pressBuy(productDetails: ProductDetailsViewModel): Any {
        val modals = navigator.modals.size
        val events = record(productDetails.singleLiveEvents)
        productDetails.dispatch(ProductDetailsViewModel.UiEvent.ButtonPressed)
        return await("answer to buy") { events.firstOrNull() ?: navigator.modals.drop(modals).firstOrNull() }
    }

    /** What EnterCreditCardView asks (updateUserData): the payment provider's ephemeral key, and whether the payment method may be deleted. */
    fun paymentMethod(): Pair<PaymentKey?, Boolean> {
        var answer: Pair<PaymentKey?, Boolean>? = null
        scope.launch { answer = configuration.paymentKeyProvider.create() to configuration.userDataService.canDeletePaymentMethod() }
        return await("payment method") { answer }
    }

    // ---- register and login (Cognito) ----

    /** Fills in the register form and sends it; gives the error shown, or the login it moves on to. */
    fun register(email: String, password: String, passwordRetype: String): Any {
        configuration.authenticationController.showRegister()
        val register = await("register view") { navigator.modals.lastOrNull() as? Register }
        val modals = navigator.modals.size
        val news = record(register.news)
        register.accept(Register.Wish.EmailUpdate(email))
        register.accept(Register.Wish.PasswordUpdate(password))
        register.accept(Register.Wish.PasswordRetypeUpdate(passwordRetype))
        register.accept(Register.Wish.ToggleTermsOfService)
        register.accept(Register.Wish.ToggleDataPolicy)
        register.accept(Register.Wish.RegisterPressed)
        return await("answer to register") { news.firstOrNull() ?: navigator.modals.drop(modals).firstOrNull() }
    }

    /** Fills in the login form and sends it; gives the news shown at the end (Close on success). */
    fun login(email: String, password: String): Login.News {
        configuration.authenticationController.showLogin()
        val login = await("login view") { navigator.modals.lastOrNull() as? Login }
        val news = record(login.news)
        login.accept(Login.Wish.EmailUpdate(email))
        login.accept(Login.Wish.PasswordUpdate(password))
        login.accept(Login.Wish.LoginPressed)
        return await("answer to login", timeoutMs = 40_000) { news.firstOrNull() }
    }

    fun loginState(): Authentication.State = configuration.loginManager.state.value

    // ---- feedback and support message (appFeedback) ----

    fun sendFeedback(rating: Rating, message: String): FeedbackFeature.News {
        configuration.openFeedbackView()
        val feature = await("feedback view") { navigator.shown.filterIsInstance<Navigator.View.FeedbackView>().lastOrNull() }.feature
        val news = record(feature.news)
        feature.accept(FeedbackFeature.Wish.RatingChanged(rating))
        feature.accept(FeedbackFeature.Wish.MessageUpdate(message))
        feature.accept(FeedbackFeature.Wish.Send)
        return await("answer to feedback") { news.firstOrNull() }
    }

    fun sendSupportMessage(name: String, email: String, message: String): AppSuportFeature.News {
        configuration.openAppSuportView()
        val feature = await("support view") { navigator.shown.filterIsInstance<Navigator.View.AppSupportView>().lastOrNull() }.feature
        val news = record(feature.news)
        feature.accept(AppSuportFeature.Wish.NameUpdate(name))
        feature.accept(AppSuportFeature.Wish.EmailUpdate(email))
        feature.accept(AppSuportFeature.Wish.MessageUpdate(message))
        feature.accept(AppSuportFeature.Wish.Send)
        return await("answer to support message") { news.firstOrNull() }
    }

    // ---- guest card (getAppConfig, addFeratelCard, deep link) ----

    /** The card types offered (getAppConfig, fetched by clientController.initialize()). */
    fun guestCardTypes() = await("guest card types") { configuration.feratelCardService.getFeratelCards().takeIf { it.isNotEmpty() } }

    fun addGuestCard(number: String): FeratelCardService.Result? {
        val card = FeratelCardNumber.of(number, guestCardTypes().first()) ?: return null
        var result: FeratelCardService.Result? = null
        scope.launch { result = configuration.feratelCardService.addCard(card) }
        return await("answer to add card") { result }
    }

    /** Hands a link like the app's intent filter would; gives the cards the backend holds for [user] afterwards. */
    fun openDeepLink(url: String, user: String): List<BackendStandIn.GuestCard> {
        val before = backend.guestCardsOf(user).size
        configuration.deepLinkService.dataReceived(url)
        return await("card from deep link", timeoutMs = 5_000) { backend.guestCardsOf(user).takeIf { it.size > before } }
    }

    /** The card [number] of the card type offered, as the GuestCardView shows it: name, card info and QR code. */
    fun showGuestCard(number: String): GuestCardDetails.ViewModel {
        val type = guestCardTypes().first()
        configuration.guestCardDetails.accept(GuestCardDetails.ShowDetails(type.name, number, number, null, type.imageUrl))
        navigator.navigate(Navigator.View.GuestCardView(configuration.guestCardDetails))
        return await("guest card") { configuration.guestCardDetails.currentState.takeIf { it.cardInfo.contains(number) } }
    }

    // ---- ticket details (checkCloudEntitlements) and its price label ----

    fun showTicket(ticket: TicketDetails.Wish, user: String): TicketDetails.State {
        val checks = backend.cloudChecksOf(user)
        configuration.ticketDetails.accept(ticket)
        navigator.navigate(Navigator.View.TicketView(configuration.ticketDetails))
        if (ticket.redeemed == false) await("cloud entitlement check") { backend.cloudChecksOf(user).takeIf { it > checks } }
        return await("ticket details") { configuration.ticketDetails.currentState.takeIf { it.invoiceId == ticket.invoideId.orEmpty() } }
    }

    /** The price label of a ticket bought at [start] whose product costs [centsPerDay] a day (the first label the service gives). */
    fun ticketLabel(centsPerDay: Long, start: Long): String {
        var label: String? = null
        scope.launch { label = configuration.ticketService.getLabels(Price.Variable(Currency.EUR, Cents(centsPerDay)), Cents(0), Instant.fromEpochMilliseconds(start)).first() }
        return await("ticket label") { label }
    }

    // ---- BLE lock (getTelvovexConfig, TelvovexLockService over the lock SDK) ----

    /** The lock service as the client app builds it (its NativeTelvovexSDK bridges to the lock SDK), started for the backend's lock site. */
    fun startLockService(): TelvovexLockService {
        val service = TelvovexLockService(TelvovexSdkBridge(context), configuration.api)
        var started: Result<Unit>? = null
        scope.launch { started = service.start(backend.lockSite.resourceId) }
        await("lock service started") { started }.getOrThrow()
        return service
    }

    /**
     * The lock stand-in: lock [number] of the backend's lock site, locked, advertising through Robolectric's BLE scanner
     * with the site's factory id as the company id of its manufacturer data, as an eco lock (protobuf) or [encrypted] with
     * the site's advertisement key (type 1). It speaks no GATT: it refuses a connection as a lock out of range does.
     * Gives the lock as the service lists it.
     */
    fun advertiseLock(service: TelvovexLockService, number: Int, encrypted: Boolean = false): Lock {
        val site = backend.lockSite
        val data = if (encrypted) {
            // locker number, lock time (minutes since 2007), flags (locked), padding; AES-CBC with a zero IV
            val plain = byteArrayOf(0, number.toByte(), 0, 0, 0, 0x02, 0) + ByteArray(9)
            val key = SecretKeySpec(site.type1AESKey!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "AES")
            byteArrayOf(3, 4, 0x10, 0, 0, 0x30, 0x39, 1) +
                Cipher.getInstance("AES/CBC/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ByteArray(16))) }.doFinal(plain)
        } else {
            byteArrayOf(3, 4, 0x08) + PB_BLE_AdvertisementInfo.newBuilder()
                .setDeviceType(PB_BLE_AdvertisementInfo.DeviceType.ECO_LOCK).setSiteId(12345)
                .setDeviceSpecificData(PB_BLE_AdvertisementInfoEcoLock.newBuilder().setLockerNumber(number).setBatteryStatus(87)
                    .setLockerState(PB_BLE_AdvertisementInfoEcoLock.LOCKER_STATE.MASTER_LOCKED).build().toByteString())
                .build().toByteArray() + byteArrayOf(0x7A, 8) + ByteArray(8) // field 15 pads it to the 24 bytes the SDK's parser asks for
        }
        val factoryId = site.factoryId!!.toInt(16)
        val record = ScanRecord.parseFromBytes(byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), factoryId.toByte(), (factoryId shr 8).toByte()) + data)
        val adapter = BluetoothAdapter.getDefaultAdapter().also { shadowOf(it).setEnabled(true) }
        val device = adapter.getRemoteDevice("C0:FF:EE:00:00:%02X".format(number))
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            Handler(Looper.getMainLooper()).post {
                shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133 /* GATT_ERROR, as for a device out of range */, BluetoothProfile.STATE_DISCONNECTED)
            }
        }
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, record, -60, 0))
        }
        return await("lock $number found") { service.state.value.find { it.lockNumber == LockNumber(number) } }
    }

    /** What the device's connect reports back: ready, disconnected, or the error. */
    fun connect(lock: Lock): String {
        var answer: String? = null
        (lock as TelvovexLockService.DeviceHolder).device.connect({ answer = "disconnected" }, { answer = "ready" }, { message, code -> answer = "$code: $message" })
        return await("connect") { answer }
    }

    fun toggle(lock: Lock): Lock.Result {
        var result: Lock.Result? = null
        scope.launch { result = lock.toggle() }
        return await("toggle") { result }
    }
}

/**
 * The README's example: `mvn -q test -Dtest=ClientExample`. Runs each client feature of the shared code once,
 * through ClientMainConfiguration, and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClientExample {
    @Test
    fun run() {
        val app = ClientApp()
        try {
            app.addSampleData()
            val email = "anna@example.org"
            val password = "Secret-123"

            val map = app.posMap()
            println("POS list: ${map.posMarkers.map { it.id.value }}, filters ${map.filters.map { it.name }}")
            val search = app.search("wörth")
            println("Search 'wörth': ${search.result.map { "${it.name} (${it.info})" }}")

            val posDetails = app.posDetails(search.result.first().id)
            val products = posDetails.currentState.productsList.orEmpty()
            println("POS details: ${posDetails.currentState.name}; products ${products.map { "${it.name} ${it.price}" }}")

            val productDetails = app.productDetails(posDetails, products.first().id)
            println("Product details: ${productDetails.currentState.let { "${it.name}, ${it.price}, ${it.discount?.text}, button '${it.buyButtonCaption}'" }}")
            println("Buy, logged out: ${app.pressBuy(productDetails)::class.simpleName} shown")

            println("Register with a bad e-mail: ${app.register("anna.example.org", password, password)}")
            println("Register with mismatching passwords: ${app.register(email, password, "Secret-124")}")
            println("Register: ${app.register(email, password, password)::class.simpleName} shown")
            app.cognito.addUser("ben@example.org", password)
            println("Login with a wrong password: ${app.login("ben@example.org", "wrong-password")}")
            println("Login: ${app.login("ben@example.org", password)}, state ${app.loginState()}")

            println("Buy, logged in: ${app.pressBuy(productDetails)}; billing asked ${app.billing.confirmations.size}x; backend prepared ${app.backend.preparedPayments}")
            println("Payment method (key, can delete while the payment is open): ${app.paymentMethod()}")

            println("Feedback: ${app.sendFeedback(Rating.EXCELLENT, "Great app")}")
            println("Support message: ${app.sendSupportMessage("Ben", "ben@example.org", "My ticket does not show")}")
            println("Backend feedback: ${app.backend.receivedFeedback}")

            println("Guest card types: ${app.guestCardTypes()}")
            println("Add card 12345: ${app.addGuestCard("12345")?.let { (it as? FeratelCardService.Result.Error)?.messageKey ?: it }}")
            println("Add card 1234567890: ${app.addGuestCard("1234567890")}")
            println("Deep link: ${app.openDeepLink("fenmetix://card?type=woerthersee&id=2000000001", "ben@example.org")}")
            println("Guest card 1234567890: ${app.showGuestCard("1234567890").let { "${it.cardName}, ${it.cardInfo.replace("\n", "; ")}, image ${it.imageUrl}, QR ${it.qrCode?.bitmap?.let { qr -> "${qr.width}x${qr.height}" }}" }}")

            val now = System.currentTimeMillis()
            app.backend.addCloudEntitlement("ben@example.org", BackendStandIn.CloudEntitlement("e-1", "day-ticket", now + 3_600_000))
            app.backend.addCloudEntitlement("ben@example.org", BackendStandIn.CloudEntitlement("e-2", "old-ticket", now - 1000))
            val bought = now - 3 * 3_600_000
            val ticket = app.showTicket(TicketDetails.Wish("Tageskarte", "INV-1", "e-1", bought, null, false), "ben@example.org")
            println("Ticket details: $ticket; cloud entitlements ${app.backend.cloudEntitlementsOf("ben@example.org")}")
            println("Ticket label (8,00 € a day, bought 3 h ago): ${app.ticketLabel(800, bought)}")
            app.configuration.openWebView("https://example.org/terms")
            println("openWebView: ${app.navigator.shown.last()}")

            val lockService = app.startLockService()
            val ecoLock = app.advertiseLock(lockService, 7)
            println("Lock found: ${ecoLock.lockNumber}, ${ecoLock.state}")
            val lock = app.advertiseLock(lockService, 9, encrypted = true)
            println("Lock found (encrypted advertisement): ${lock.lockNumber}, ${lock.state}")
            println("Toggle: ${app.toggle(lock)}")
            println("Connect: ${app.connect(lock)}")
            val unlock = runCatching { (lock as TelvovexLockService.DeviceHolder).device.unlock(byteArrayOf(0x11, 0x22, 0x33, 0x44), {}, {}) }
            println("Unlock request: ${unlock.exceptionOrNull()?.message ?: unlock}")
            lockService.stop()
        } finally {
            app.stop()
        }
    }
}
