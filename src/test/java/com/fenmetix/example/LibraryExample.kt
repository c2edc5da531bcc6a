package com.fenmetix.example

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import com.fenmetix.client.AndroidPlatform
import com.fenmetix.client.KioskHost
import com.fenmetix.client.R
import com.fenmetix.client.backend.AndroidForwardBackend
import com.fenmetix.client.backend.BackendMigrationFacade
import com.fenmetix.client.ui.compose.ClickableUrlText
import com.fenmetix.client.ui.compose.DialogState
import com.fenmetix.client.ui.compose.FenmetixBottomNavigation
import com.fenmetix.client.ui.compose.HorizontalDivider
import com.fenmetix.client.ui.compose.HtmlText
import com.fenmetix.client.ui.compose.LinkifyTextView
import com.fenmetix.client.ui.compose.ModalDialog
import com.fenmetix.client.ui.compose.NavigationItem
import com.fenmetix.client.ui.compose.PasswordTextField
import com.fenmetix.client.ui.compose.ProgressDialog
import com.fenmetix.client.ui.compose.Toast
import com.fenmetix.client.ui.compose.ToastState
import com.fenmetix.client.ui.compose.VerticalDivider
import com.fenmetix.client.ui.compose.theme.AppTheme
import com.fenmetix.client.ui.service.AndroidForwardService
import com.fenmetix.core.internal.CoreError
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.GenericCallback
import com.fenmetix.core.internal.logic.RedemptionResult
import com.fenmetix.core.internal.messages.json.GetTransactionsResponse
import com.fenmetix.core.sdk.client.ClientRedemptionContinuation
import com.fenmetix.core.sdk.client.ClientRedemptionHandler
import com.fenmetix.core.sdk.client.ConnectionAttempt
import com.fenmetix.core.sdk.client.FenmetixClient
import com.fenmetix.core.sdk.client.FenmetixClientFactory
import com.fenmetix.core.sdk.client.RedemptionRequest
import com.fenmetix.core.sdk.common.model.EntitlementFlag
import com.fenmetix.core.sdk.common.model.EntitlementResource
import com.fenmetix.core.sdk.common.model.Message
import com.fenmetix.kmm.apps.component.authentication.Authenticator
import com.fenmetix.kmm.apps.component.authentication.LoginManager
import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.component.backend.ApiConfig
import com.fenmetix.kmm.apps.component.backend.HttpCalls
import com.fenmetix.kmm.apps.component.repository.localstorage.KmmLocalStorage
import com.fenmetix.kmm.apps.utils.event.SystemEventQueue
import com.fenmetix.kmm.system.domain.UserCategory
import com.fenmetix.kmm.system.domain.model.HtmlString
import com.fenmetix.kmm.system.messages.backend.CancelForwardingRequest
import com.fenmetix.kmm.system.messages.backend.ConfirmForwardedTicketRequest
import com.fenmetix.kmm.system.messages.backend.ForwardTicketRequest
import com.fenmetix.example.LibraryCaller.Companion.ANNA
import com.fenmetix.example.LibraryCaller.Companion.BEN
import com.fenmetix.stubs.backend.BackendStandIn
import com.fenmetix.stubs.cognito.CognitoStandIn
import java.io.Closeable
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.core.util.Consumer
import com.amazonaws.regions.Regions
import com.fenmetix.app.shop.sdk.messages.SessionUpdate
import com.fenmetix.app.shop.sdk.model.MqttSessionCfg
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
import com.android.volley.RequestQueue
import com.fenmetix.app.shop.sdk.model.EntitlementProperties
import com.fenmetix.core.sdk.common.model.Ticket
import com.fenmetix.kmm.system.domain.Currency
import com.fenmetix.kmm.system.domain.FeratelCardDTO
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.MerchantDTO
import com.fenmetix.kmm.system.domain.ProductDTO
import com.fenmetix.kmm.system.domain.ProductState
import com.fenmetix.kmm.system.domain.ShopDTO
import com.fenmetix.kmm.system.domain.UserDataDTO
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardRequest
import com.fenmetix.kmm.system.messages.backend.AddFeratelCardResponse
import com.fenmetix.kmm.system.messages.backend.AppConfigResponse
import com.fenmetix.kmm.system.messages.backend.BuyProductRequest
import com.fenmetix.kmm.system.messages.backend.BuyProductResponse
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementRequest
import com.fenmetix.kmm.system.messages.backend.CancelEntitlementResponse
import com.fenmetix.kmm.system.messages.backend.CancelForwardingResponse
import com.fenmetix.kmm.system.messages.backend.ForwardTicketResponse
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse
import com.fenmetix.kmm.system.messages.backend.GetProductsRequest
import com.fenmetix.kmm.system.messages.backend.GetProductsResponse
import com.fenmetix.kmm.system.messages.backend.GetShopsRequest
import com.fenmetix.kmm.system.messages.backend.GetShopsResponse
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductRequest
import com.fenmetix.kmm.system.messages.backend.PrepareBuyProductResponse
import com.fenmetix.kmm.system.messages.backend.UnsubscribeRequest
import com.fenmetix.kmm.system.messages.backend.UnsubscribeResponse
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountRequest
import com.fenmetix.kmm.system.messages.backend.UpdateAreaCountResponse
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataRequest
import com.fenmetix.kmm.system.messages.backend.UpdateUserDataResponse
import com.fenmetix.shop.database.LocalDatabase
import com.fenmetix.shop.http.CognitoLocalDataHandler
import com.fenmetix.shop.http.VolleyQueue
import com.fenmetix.shop.AccessFactory
import com.fenmetix.shop.AccessInterface
import com.fenmetix.shop.http.MqttClient
import com.fenmetix.shop.http.ShopRestCalls
import com.fenmetix.shop.messages.AccessRequest
import com.fenmetix.shop.messages.ChangePasswordRequest
import com.fenmetix.shop.messages.ChangePasswordResponse
import com.fenmetix.shop.messages.CognitoCredentials
import com.fenmetix.shop.messages.ConfirmUserRequest
import com.fenmetix.shop.messages.ConfirmUserResponse
import com.fenmetix.shop.messages.ForgotPasswordRequest
import com.fenmetix.shop.messages.ForgotPasswordResponse
import com.fenmetix.shop.messages.GetUserDetailsRequest
import com.fenmetix.shop.messages.GetUserDetailsResponse
import com.fenmetix.shop.messages.IsAuthenticatedRequest
import com.fenmetix.shop.messages.IsAuthenticatedResponse
import com.fenmetix.shop.messages.LoginResponse
import com.fenmetix.shop.messages.RegisterResponse
import com.fenmetix.shop.messages.ResetPasswordRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenmetix.app.shop.sdk.IotKioskPathConfig
import com.fenmetix.app.shop.sdk.messages.BLEmessages
import com.fenmetix.app.shop.sdk.messages.EnerchargeAdvertisement
import com.fenmetix.app.shop.sdk.messages.EnerchargeKioskProperties
import com.fenmetix.app.shop.sdk.messages.EnerchargeSessionInitMessageBLE
import com.fenmetix.app.shop.sdk.messages.FinishedMeteredSessionRequest
import com.fenmetix.app.shop.sdk.messages.FinishedMeteredSessionResponse
import com.fenmetix.app.shop.sdk.messages.GetIotKioskDataResponse
import com.fenmetix.app.shop.sdk.messages.MeteredSessionStatus
import com.fenmetix.app.shop.sdk.messages.NoEnerchargeAdvertisment
import com.fenmetix.app.shop.sdk.messages.PropertyUpdateStrategy
import com.fenmetix.app.shop.sdk.messages.ReservationAcknowledgeRequest
import com.fenmetix.app.shop.sdk.messages.ReservationAcknowledgeResponse
import com.fenmetix.app.shop.sdk.messages.StartedMeteredSessionRequest
import com.fenmetix.app.shop.sdk.messages.StartedMeteredSessionResponse
import com.fenmetix.app.shop.sdk.messages.UpdateIotKioskDataRequest
import com.fenmetix.app.shop.sdk.messages.UpdateIotKioskDataResponse
import com.fenmetix.app.shop.sdk.messages.UpdateMeteredSessionRequest
import com.fenmetix.app.shop.sdk.messages.UpdateMeteredSessionResponse
import com.fenmetix.app.shop.sdk.model.EnerchargeFinishedSessionProperties
import com.fenmetix.app.shop.sdk.model.EnerchargeSessionUpdateProperties
import com.fenmetix.app.shop.sdk.model.Reservation
import com.fenmetix.kmm.system.domain.MeteredUnit
import com.fenmetix.utils.networking.ByteServerSocket
import com.fenmetix.utils.parsing.PropertyParser
import com.fenmetix.utils.retry.AsyncRetrier
import com.fenmetix.utils.retry.BlockingRetrier
import com.fenmetix.utils.time.LocalTimeUtils
import com.fenmetix.utils.time.SystemClock
import com.fenmetix.utils.types.ByteUtils
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.LocalDateTime
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The caller's side of the library parts, as a customer's phone app uses them: the core client SDK
 * (FenmetixClientFactory), ticket forwarding (AndroidForwardBackend over the app's backend Api,
 * AndroidForwardService's dialogs) and the Compose UI kit. Uses the stand-ins KioskHost starts (the app's
 * settings point at them) and adds two customers: Anna holds a day ticket and a season ticket, Ben nothing
 * yet. Runs on Robolectric's main thread: [await] lets the main looper run until an answer is there.
 */
class LibraryCaller(cognito: CognitoStandIn, val backend: BackendStandIn, val app: Application = RuntimeEnvironment.getApplication()) : Closeable {
    /**
     * This block comes before every property, so in declaration order it runs before the client is
     * created further down. That way the helper is rebuilt for this run's application.
     */
    init {
        // The core SDK keeps one SharedPrefsHelper per process (the first application's preferences);
        // Robolectric gives each run in this JVM a new application, which starts with none.
        Class.forName("com.fenmetix.core.sdk.android.common.impl.SharedPrefsHelper").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        // Both customers share PASSWORD, which is why signIn needs only the e-mail.
        cognito.addUser(ANNA, PASSWORD)
        cognito.addUser(BEN, PASSWORD)
        // One timestamp for both entitlements, so their validity windows start at the same
        // millisecond.
        val now = System.currentTimeMillis()
        // Anna's day ticket runs from now to now + DAY (86,400,000 ms later); her season ticket
        // runs 90 days.
        backend.addCustomer(ANNA,
            entitlement("day-1", serviceId = 1, now, now + DAY, "Day ticket"),
            entitlement("season-1", serviceId = 2, now, now + 90 * DAY, "Season ticket"))
        // Ben exists at the backend with no entitlements; the forwarding example gives him Anna's
        // day ticket.
        backend.addCustomer(BEN)
    }
    /**
     * Coroutines launched here run on the main dispatcher, which means they only progress while
     * await, call or step pump the main looper.
     */
    val scope = MainScope()
    /** The phone app's one screen: hosts the forwarding dialogs and the Compose screen. */
    val phoneActivity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    override fun close() = scope.cancel()

    /** Runs the main looper (a frame at a time) until [value] gives an answer. */
    fun <T : Any> await(what: String, value: () -> T?): T {
        // A fixed 20-second limit for every wait through this helper.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // idleFor moves Robolectric's clock 16 ms ahead and runs what falls due, so delayed
            // tasks and frame callbacks run as well as tasks already queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // The first non-null value ends the wait; a lambda that returns Unit therefore ends it
            // after one frame.
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("No answer: $what")
            Thread.sleep(5)
        }
    }

    /** Runs [block] in the app's main scope and waits for its result. */
    fun <T : Any> call(what: String, block: suspend () -> T): T {
        // Holds success or failure, so a null result means the block has not finished yet.
        var result: Result<T>? = null
        // runCatching keeps an exception of the block inside the coroutine instead of letting it
        // escape the scope.
        scope.launch { result = runCatching { block() } }
        // getOrThrow rethrows a captured failure on the test thread, where it fails the caller.
        return await(what) { result }.getOrThrow()
    }

    // ---- 1. core client SDK ----

    val client: FenmetixClient = FenmetixClientFactory.newInstance(app)

    /** Waits for a GenericCallback: "ok" or the error's code and message. */
    fun callback(what: String, start: (GenericCallback) -> Unit): String {
        // Stays null until one of the two callbacks writes to it.
        var answer: String? = null
        start(object : GenericCallback {
            override fun onSuccess() { answer = "ok" }
            // A null exception still ends the wait, as "error null: null".
            override fun onError(e: FenmetixException?) { answer = "error ${e?.errorCode}: ${e?.message}" }
        })
        // Both callbacks end the wait, so a failure comes back as text and is never thrown.
        return await(what) { answer }
    }

    /**
     * Each call starts a new synchronizeDatabase; a call made while another sync runs gets its own
     * refusal.
     */
    fun synchronize() = callback("database sync") { client.synchronizeDatabase(it) }

    /** Waits for getTransactionsInBackground: the transactions' entitlements, or the error. */
    fun transactions(): String {
        var answer: String? = null
        client.getTransactionsInBackground(object : com.fenmetix.core.internal.logic.ResultCallback<GetTransactionsResponse> {
            // Success lists each transaction's entitlement resource id, printed in list form, for
            // example "[day-1]".
            override fun onSuccess(result: GetTransactionsResponse) { answer = "${result.entries.map { it.transactionResource.entitlementResourceId }}" }
            override fun onError(exception: FenmetixException) { answer = "error ${exception.errorCode}: ${exception.message}" }
        })
        // Waits until either callback has written its answer.
        return await("transactions") { answer }
    }

    /** What a ClientRedemptionHandler hears, one line per call. */
    class RecordingHandler : ClientRedemptionHandler {
        /**
         * Writers and readers share the list without a lock; callers keep the reference and read
         * it as lines are added.
         */
        val heard = CopyOnWriteArrayList<String>()
        /**
         * Each override adds one line naming the callback, so the list shows the order in which
         * the client called the handler.
         */
        override fun connectionUpdate(state: Int) { heard += "connectionUpdate $state" }
        override fun request(request: RedemptionRequest, redeemContinuation: ClientRedemptionContinuation.RequestContinuation) { heard += "request" }
        override fun after(result: RedemptionResult) { heard += "after ${result.status}" }
        override fun receivedMessage(message: Message, continuation: ClientRedemptionContinuation.ReceivedMessageContinuation) { heard += "message" }
        /**
         * Only the number of attempts is kept, for example "attempts 1" for a single kiosk.
         */
        override fun connectionAttempts(attempts: List<ConnectionAttempt>) { heard += "attempts ${attempts.size}" }
        /**
         * Gives the same "error code: message" form as callback, so tests can match both with one
         * prefix.
         */
        override fun onError(exception: CoreError) { heard += "error ${exception.errorCode}: ${exception.message}" }
    }

    /** The phone's Bluetooth is on and the user granted BLE scanning. */
    fun bluetoothOn() {
        // The permission has to be granted before the redemption handler is set, or the client has
        // no scan permission to start from.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // Turns on the shadow adapter of the system Bluetooth service, the same adapter the
        // client's scanner comes from.
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
    }

    /** The BLE scans running: the service UUIDs each one looks for. */
    fun activeScans(): List<List<String>> {
        // Reads the scanner from the same BluetoothManager adapter the client uses.
        val scanner = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner
        // One list per running scan, holding the service UUID strings of its filters; a scan
        // without filters gives an empty list.
        return shadowOf(scanner).activeScans.map { scan -> scan.scanFilters().orEmpty().map { it.serviceUuid.toString() } }
    }

    // The app's sign-in, with the client SDK as its FenmetixLib: Cognito, then the backend's ticket for a
    // CLIENT user, then the client SDK's core login with it; the backend Api then calls as this user.
    private val platform = AndroidPlatform(app, app, client, scope)
    /**
     * The authenticator keeps its tokens in the platform's native storage, through the shared
     * code's local storage.
     */
    private val authenticator = Authenticator(platform.nativeAccount, KmmLocalStorage(platform.nativeStorage))
    /**
     * Events go out on the same main scope, so they too only run while the looper is pumped.
     */
    private val events = SystemEventQueue(scope)
    /**
     * The backend Api from the app's resources, authenticated by the authenticator above; the
     * forward backend below calls through it.
     */
    private val api = HttpCalls(
        ApiConfig(app.getString(R.string.fenmetixMobileApiKey), app.getString(R.string.applicationServerAddress), "2.13.0"),
        authenticator, events
    )
    /**
     * Logs in as a CLIENT user, passing the core SDK wrapper of the platform, so a successful
     * login also logs the core client in.
     */
    private val loginManager = LoginManager(authenticator, platform.fenmetixWrapper, api, UserCategory.CLIENT, events)

    /**
     * Collects the login flow to its last state and returns that state's class name, for example
     * "Success".
     */
    fun signIn(user: String) = call("sign-in") { loginManager.login(Email(user), Password(PASSWORD)).last() }.javaClass.simpleName

    /** The app's sign-out: Cognito, then the client SDK's core logout (its stored data goes). */
    fun signOut() = call("sign-out") { loginManager.logout(); "ok" }

    // ---- 2. ticket forwarding ----

    val forwardBackend = AndroidForwardBackend(BackendMigrationFacade(api))
    /**
     * The forwarding dialogs are shown on phoneActivity, where ShadowAlertDialog finds them.
     */
    val forwardService = AndroidForwardService(phoneActivity)

    /** Runs a query of the forward service; [button] (BUTTON_POSITIVE / BUTTON_NEGATIVE) answers its dialog. */
    fun answer(button: Int, query: suspend () -> Boolean): Pair<String, Boolean> {
        // Null until the query's coroutine returns.
        var answer: Boolean? = null
        // The query suspends until the dialog's button is pressed, so it is launched and not
        // awaited here.
        scope.launch { answer = query() }
        // takeIf skips an older dialog that is already closed, since getLatestAlertDialog can
        // still return one.
        val dialog = await("dialog") { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        // The text is read before the click, which closes the dialog.
        val shown = shownText(dialog)
        dialog.getButton(button).performClick()
        // The pair holds the dialog's text and the boolean the query returned once the button was
        // pressed.
        return shown to await("answer") { answer }
    }

    /**
     * Title and message of the dialog, joined with ": ".
     */
    fun shownText(dialog: AlertDialog) = "${shadowOf(dialog).title}: ${shadowOf(dialog).message}"

    // ---- 3. Compose UI kit ----

    val activeItem = MutableStateFlow<NavigationItem>(NavigationItem.Map)
    /**
     * The count shown on the wallet tab; the example clicks the node with text "2".
     */
    val walletBadge = MutableStateFlow<Int?>(2)
    /**
     * Flipped by the password field's toggle, which the example clicks through its "Show password"
     * description.
     */
    val showPassword = mutableStateOf(false)
    /**
     * A non-null value shows the ModalDialog; the example sets a Confirm, then an Alert.
     */
    val dialogState = mutableStateOf<DialogState?>(null)
    /**
     * Set by the Confirm dialog's onConfirm, so the example can show that OK reached it.
     */
    var confirmed = false

    /**
     * A non-null value shows the Toast composable.
     */
    val toastState = mutableStateOf<ToastState?>(null)
    /** What the screen's links opened (the app's UriHandler). */
    val openedUris = CopyOnWriteArrayList<String>()
    /**
     * A non-null text shows the ProgressDialog; setting it back to null removes the dialog from
     * the composition.
     */
    val progressText = mutableStateOf<String?>(null)

    /**
     * A sign-in screen built from the kit: password field, terms and privacy links, divider, opening hours as HTML beside a
     * vertical divider, bottom navigation; and its dialog, progress dialog and toast.
     */
    fun showComposeScreen() {
        // Replaces the activity's content, so calling this again builds a new screen with the same
        // state holders.
        phoneActivity.setContent {
            // Every element, dialogs included, draws inside the kit's AppTheme, which lets
            // HtmlText take its style from AppTheme.typography.
            AppTheme {
                Column {
                    // The field's visibility follows showPassword, and its toggle flips the same
                    // state, so a click shows up on the next recomposition.
                    PasswordTextField("secret", Modifier.fillMaxWidth(), showPassword.value,
                        onPasswordToggle = { showPassword.value = !showPassword.value }, onValueChange = {})
                    // The links call this handler, so opening a link only records its URI in
                    // openedUris.
                    CompositionLocalProvider(LocalUriHandler provides object : UriHandler { override fun openUri(uri: String) { openedUris += uri } }) {
                        ClickableUrlText(prefix = "I accept the ", url = "https://example.org/terms", clickableText = "terms", suffix = ".")
                        // An empty prefix puts the link text first; tap relies on this for the
                        // word "Privacy policy".
                        ClickableUrlText(prefix = "", url = "https://example.org/privacy", clickableText = "Privacy policy", suffix = " read.")
                    }
                    HorizontalDivider()
                    // A fixed 48 dp height gives the vertical divider a height to fill beside the
                    // HTML text.
                    Row(Modifier.height(48.dp)) {
                        // weight(1f) lets the HTML text take the width the divider does not use.
                        HtmlText(Modifier.weight(1f), HtmlString("<p>Open <b>daily</b> 08:00-18:00</p><ul><li><a href=\"https://example.org/hours\">opening hours</a></li></ul>"), AppTheme.typography.body1)
                        VerticalDivider()
                    }
                    // The bottom navigation is handed the active-item and badge flows, so a tab
                    // click can be read back from activeItem.
                    FenmetixBottomNavigation(activeItem, walletBadge, MutableStateFlow(false))
                }
                // The dialog, toast and progress dialog sit outside the Column and appear only
                // when their state is non-null.
                ModalDialog(dialogState)
                Toast(toastState)
                progressText.value?.let { ProgressDialog(it) }
            }
        }
        // The screen counts as shown once the activity window's Compose roots have at least one
        // semantics node.
        await("first frame") { semantics(phoneActivity.window.decorView).takeIf { it.isNotEmpty() } }
    }

    /** Runs the main looper a task at a time until [value] gives an answer (an endless animation keeps it from ever idling). */
    fun <T : Any> step(what: String, value: () -> T?): T {
        // Each task can move Robolectric's clock to its own due time; the wait ends by count,
        // after 10,000 tasks, not by wall time.
        repeat(10_000) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            value()?.let { return it }
        }
        // Reached only when none of the 10,000 tasks produced a value.
        throw AssertionError("No answer: $what")
    }

    /** The HtmlText's view: its text and the links it found. */
    fun htmlText(): String {
        // Exactly one LinkifyTextView is expected in the window; single() throws if there is none
        // or more than one.
        val view = views(phoneActivity.window.decorView).filterIsInstance<LinkifyTextView>().single()
        // The view's text carries the URLSpans it found, so it is read as Spanned.
        val text = view.text as Spanned
        // Collapses every run of line breaks and the whitespace around it to " / ", so for example
        // "Open daily\n\n opening hours" becomes "Open daily / opening hours"; the span URLs
        // follow in order.
        return "\"${text.toString().trim().replace(Regex("\\s*\n+\\s*"), " / ")}\" links ${text.getSpans(0, text.length, URLSpan::class.java).map { it.url }}"
    }

    /** Taps [word] of the text node showing [text], as a finger does (a ClickableText takes taps on its layout, not clicks). */
    fun tap(text: String, word: String) {
        // Matches a node whose text list has an entry equal to the whole given text, not just a
        // part of it.
        val node = semantics(phoneActivity.window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        val layouts = mutableListOf<TextLayoutResult>()
        // The semantics action fills the list with the node's text layout; only the first entry is
        // used.
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        // a point that the text's layout puts in the word (Robolectric's legacy text layout maps a point only to the
        // text's first or last offset: the screen's second link starts its text)
        val inWord = text.indexOf(word).let { it until it + word.length }
        // Tries each pixel column at its centre (x + 0.5) at half the layout height, keeps the
        // first whose offset falls in the word, and shifts that point by the node's position in
        // the root. If no column qualifies, first throws.
        val at = node.positionInRoot + (0 until layouts.first().size.width).map { Offset(it + 0.5f, layouts.first().size.height / 2f) }
            .first { layouts.first().getOffsetForPosition(it) in inWord }
        // Touches go to the Compose root's view, which does the hit testing for the text.
        val view = views(phoneActivity.window.decorView).filterIsInstance<ViewRootForTest>().first().view
        // Both events use the current uptime; the up event is stamped 50 ms after the down event,
        // as a short tap.
        val now = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        // Lets the down event be handled before the up event arrives.
        await("touch down") { Unit }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        // Returns after one more frame, by which time the click has reached the UriHandler.
        await("tap") { Unit }
    }

    /** The semantics nodes of the Compose content under [root] (activity or dialog window). */
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Covers every Compose root under the view; a dialog's window needs its own decor view as the
     * root.
     */
    fun semantics(root: View): List<SemanticsNode> {
        // Depth first, each parent before its children, from the unmerged tree, so nodes that
        // merging would hide are listed too.
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        // The unmerged root is used, so text and click actions stay on the separate nodes that tap
        // and click search.
        return views(root).filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** One line per node that shows something: its text, description, role and state. */
    fun describe(nodes: List<SemanticsNode>): List<String> = nodes.mapNotNull { n ->
        val c = n.config
        // Parts are listed in a fixed order: role, quoted text, bracketed editable text,
        // description in parentheses, then "selected". A button with text OK, for example, reads
        // Button "OK".
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Role)?.toString(),
            c.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }?.let { "\"$it\"" },
            c.getOrNull(SemanticsProperties.EditableText)?.let { "[${it.text}]" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()?.let { "($it)" },
            c.getOrNull(SemanticsProperties.Selected)?.let { if (it) "selected" else null },
        )
        // A node with none of these parts gives null, and mapNotNull drops it.
        parts.takeIf { it.isNotEmpty() }?.joinToString(" ")
    }

    /** Clicks the clickable node that holds (or is) the node showing [text] or [description]. */
    fun click(nodes: List<SemanticsNode>, text: String? = null, description: String? = null) {
        // Either key is enough: a null text never equals a shown string, and a list never contains
        // a null description.
        val shown = nodes.first { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true
        }
        // Starts from the matching node itself, in case it is the clickable one.
        var node: SemanticsNode? = shown
        // Walks up the parents until a node has an OnClick action.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // Throws if no ancestor is clickable.
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Gives the click one frame to recompose before the caller describes the screen again.
        await("recomposition") { Unit }
    }

    /**
     * Null when no dialog is showing, so await and step keep waiting on it.
     */
    fun dialogWindow(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    /**
     * Users, password and entitlement builder shared by the phone example, the test and
     * ShopExample.
     */
    companion object {
        const val ANNA = "anna@example.com"
        const val BEN = "ben@example.com"
        const val PASSWORD = "secret123"
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val DAY = 24 * 60 * 60 * 1000L

        fun entitlement(id: String, serviceId: Int, from: Long, until: Long, product: String) = EntitlementResource().apply {
            resourceId = id
            // The same application id as the shop merchant of ShopExample and its getShops
            // request.
            applicationId = 7
            this.serviceId = serviceId
            notValidBefore = from
            notValidAfter = until
            // Every entitlement built here carries REDEEM_OVER_BLE.
            flags = mutableSetOf(EntitlementFlag.REDEEM_OVER_BLE)
            // The product, shop and merchant names are properties of the entitlement; the test's
            // properties check reads the user, not these.
            properties = hashMapOf("productName" to product, "shopName" to "Valley station", "merchantName" to "Lift company")
        }
    }
}

/**
 * The README's example of the library parts: runs them as a caller would, on the stand-ins that
 * KioskHost starts, and prints what comes back (`mvn -q -B -o test -Dtest=LibraryExample
 * -Dsurefire.failIfNoSpecifiedTests=false`).
 */
class LibraryExample : KioskHost() {
    // ---- core client SDK, ticket forwarding, Compose UI kit (a customer's phone app) ----
    @Test
    fun phoneLibraries() = LibraryCaller(cognito, backend).use { it.example() }

    // ---- com.fenmetix.shop (account, REST client, MQTT), on the same stand-ins with the kiosk user ----
    @Test
    fun shopAccount() = ShopExample.show("shop account (AccessFactory / shop.http.Cognito)", ShopExample.account(cognito))

    @Test
    fun shopRestCalls() = ShopExample.show("shop REST client (ShopRestCalls)", ShopExample.restCalls(cognito))

    @Test
    fun shopMqtt() = ShopExample.show("shop MQTT (MqttClient)", ShopExample.mqtt())

    // ---- com.fenmetix.shop's cache (LocalDatabase) and the other ShopRestCalls endpoints (a customer, the kiosk user) ----
    @Test
    fun shopDatabase() = ShopExample.show("shop cache (LocalDatabase)", ShopExample.database())

    @Test
    fun shopOtherRestCalls() = ShopExample.show("shop REST client, the other endpoints (ShopRestCalls)", ShopExample.otherRestCalls(cognito, backend))
    // ---- com.fenmetix.app.shop.sdk (a charger's advertisements, BLE session, metered-session and IoT-kiosk messages) ----
    @Test
    fun chargerMessages() = ShopExample.show("charger and IoT messages (app.shop.sdk)", ChargerExample.messages())

    // ---- com.fenmetix.utils (retriers, ByteServerSocket, PropertyParser, time helpers) ----
    @Test
    fun utils() = ShopExample.show("utils (com.fenmetix.utils)", UtilsExample.calls())
}

/** What [LibraryExample.phoneLibraries] prints. */
private fun LibraryCaller.example() {
    // Each part below depends on the one before it: the sign-in comes before the sync, and the
    // forwarding before Ben's sign-in.
    println("== 1. core client SDK (FenmetixClientFactory.newInstance) as $ANNA's phone")
    // A handler set before sign-in shows what the client reports without a logged-in user.
    val early = LibraryCaller.RecordingHandler().also { client.setRedemptionHandler(it) }.heard
    println("before login: setRedemptionHandler -> ${early}; synchronizeDatabase: ${synchronize()}")
    // signIn goes through Cognito and the backend before the core client logs in.
    println("$ANNA signs in (Cognito, getTicket, client.login): ${signIn(ANNA)}; isRegistered=${client.isRegistered}")
    println("synchronizeDatabase: ${synchronize()}")
    // One line per entitlement the sync stored on the device.
    client.entitlementsOnDevice.forEach { println("  on device: ${it.resourceId} app ${it.applicationId} service ${it.serviceId} flags ${it.flags} ${it.properties}") }
    println("  device: ${client.device?.resourceId}; user: ${client.user?.resourceId} ${client.user?.properties}")
    // Registration goes through the same GenericCallback wait as the sync.
    println("registerPushNotificationService: ${callback("push registration") { client.registerPushNotificationService("fcm-token-anna", it) }}")
    println("getTransactionsInBackground: ${transactions()}")
    bluetoothOn()
    val handler = LibraryCaller.RecordingHandler()
    client.setRedemptionHandler(handler)
    // Waits for the scan the client starts once Bluetooth is on and a handler is set.
    println("setRedemptionHandler: scans ${await("scan") { activeScans().takeIf { it.isNotEmpty() } }}; handler heard ${handler.heard}")
    // Pausing stops the scan and resuming starts it again; each await waits for that change.
    client.onPause()
    println("onPause: scans ${await("scan stop") { activeScans().takeIf { it.isEmpty() } }}")
    client.onResume()
    println("onResume: scans ${await("scan restart") { activeScans().takeIf { it.isNotEmpty() } }}")
    // Leaves the client paused, so no scan runs during the later parts.
    client.onPause()

    println("== 2. ticket forwarding (AndroidForwardBackend, AndroidForwardService)")
    println("forward day-1 to carl@example.com: ${call("forward") { forwardBackend.forward(ForwardTicketRequest("carl@example.com", "day-1")) }}")
    // The cancel answer is printed beside the dialog's text.
    println("queryInviteNonFenmetixUser, user answers cancel: ${answer(AlertDialog.BUTTON_NEGATIVE) { forwardService.queryInviteNonFenmetixUser("carl@example.com") }}")
    println("forward day-1 to $BEN: ${call("forward") { forwardBackend.forward(ForwardTicketRequest(BEN, "day-1")) }}")
    // The notify call runs in the scope, and its dialog is then read from the shadow.
    call("notify") { forwardService.notifyForward(BEN) }
    println("notifyForward shows: ${shownText(ShadowAlertDialog.getLatestAlertDialog())}")
    println("forward season-1 to $BEN: ${call("forward") { forwardBackend.forward(ForwardTicketRequest(BEN, "season-1")) }}")
    // The repeated forward is expected to fail. If it succeeded, exceptionOrNull() would be null
    // and !! would throw.
    val refused = call("forward again") { runCatching { forwardBackend.forward(ForwardTicketRequest(BEN, "day-1")) }.exceptionOrNull()!! } as Exception
    println("forward day-1 to $BEN again: ${refused.message}")
    // Shows the refusal of the repeated forward in the service's error dialog.
    call("notify") { forwardService.notifyError(refused) }
    println("notifyError shows: ${shownText(ShadowAlertDialog.getLatestAlertDialog())}")
    // The positive button answers the query.
    println("queryCancelForwarding, user answers stop: ${answer(AlertDialog.BUTTON_POSITIVE) { forwardService.queryCancelForwarding() }}")
    // Only the response's class name is printed.
    println("cancel season-1: ${call("cancel") { forwardBackend.cancel(CancelForwardingRequest("season-1")) }.javaClass.simpleName}")
    // Anna's sign-out also logs out the core client, so the device list printed after it shows
    // what is left.
    println("$ANNA signs out: ${signOut()}; on device ${client.entitlementsOnDevice.map { it.resourceId }}; $BEN signs in: ${signIn(BEN)}")
    // Ben's list of tickets forwarded to him, read while he is signed in.
    val forwarded = call("list") { forwardBackend.getForwardedTickets() }
    println("getForwardedTickets: $forwarded")
    // Ben accepts the day ticket that was forwarded to him.
    println("confirm day-1: ${call("confirm") { forwardBackend.confirm(ConfirmForwardedTicketRequest("day-1", ConfirmForwardedTicketRequest.Action.CONFIRM)) }.javaClass.simpleName}")
    println("getForwardedTickets after: ${call("list") { forwardBackend.getForwardedTickets() }}")
    // Ben's sync should now bring the confirmed ticket onto his device.
    println("$BEN's phone synchronizes: ${synchronize()}; on device ${client.entitlementsOnDevice.map { it.resourceId }}")
    // Anna signs in again and syncs to show what is left of her tickets.
    println("$BEN signs out: ${signOut()}; $ANNA signs in again: ${signIn(ANNA)}; synchronizes: ${synchronize()}; on device ${client.entitlementsOnDevice.map { it.resourceId }}")

    println("== 3. Compose UI kit: a screen in AppTheme")
    // The screen state is the set of holders above, and the prints below read it after each
    // change.
    showComposeScreen()
    describe(semantics(phoneActivity.window.decorView)).forEach { println("  $it") }
    // The password toggle is found by its content description.
    click(semantics(phoneActivity.window.decorView), description = "Show password")
    // The node with text "2" is the wallet badge; click walks up from it to the clickable tab.
    click(semantics(phoneActivity.window.decorView), text = "2")
    println("after clicking Show password and the Wallet tab (active item ${activeItem.value.javaClass.simpleName}):")
    describe(semantics(phoneActivity.window.decorView)).forEach { println("  $it") }
    // The dialog appears once the next frames compose it; confirmed is false until OK runs
    // onConfirm.
    dialogState.value = DialogState.Confirm("Forward the day ticket?", "Forward", onConfirm = { confirmed = true })
    // The dialog has its own window, so its nodes are read from that window's root.
    val dialog = await("dialog") { dialogWindow() }
    println("ModalDialog shows: ${describe(semantics(dialog))}")
    // OK runs onConfirm, which sets confirmed.
    click(semantics(dialog), text = "OK")
    println("after OK: confirmed=$confirmed, dialog state ${dialogState.value}")
    println("HtmlText (a LinkifyTextView beside a VerticalDivider): ${htmlText()}")
    // Taps the link word inside the second ClickableUrlText, whose text starts with it.
    tap("Privacy policy read.", "Privacy policy")
    println("tap on the link 'Privacy policy' of ClickableUrlText opens: $openedUris")
    toastState.value = ToastState("Ticket forwarded")
    // Waits until a toast has been shown and returns its text.
    println("Toast shows: ${await("toast") { ShadowToast.getTextOfLatestToast() }}")
    progressText.value = "Loading tickets"
    // step runs one task at a time, the way its own comment gives for an endless animation.
    println("ProgressDialog shows: ${describe(semantics(step("progress dialog") { dialogWindow() }))}")
    progressText.value = null
    // Inverts the dialog check: a showing dialog gives null and keeps the loop going, and no
    // dialog gives Unit.
    step("progress dialog closed") { dialogWindow()?.let { null } ?: Unit }
    // An alert with text and title only; OK then closes it.
    dialogState.value = DialogState.Alert("The ticket was forwarded.", "Forwarded")
    val alert = await("alert") { dialogWindow() }
    println("ModalAlertDialog shows: ${describe(semantics(alert))}")
    click(semantics(alert), text = "OK")
    println("after OK: dialog state ${dialogState.value}")
}

/** The shop library as a caller uses it; each function hands back (call, what came back) in order. */
object ShopExample {
    /**
     * A user that account() registers itself and restCalls() adds to Cognito.
     */
    const val GUEST = "guest@example.com"

    /**
     * Prints a heading, then one "call -> answer" line per step, in the order the steps were
     * collected.
     */
    fun show(title: String, steps: List<Pair<String, String>>) {
        println("== $title")
        steps.forEach { (call, answer) -> println("$call -> $answer") }
    }

    /** The kiosk user of KioskHost: its Cognito user, and its kiosk data with two mobile terminals in the backend. */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The answers of a call: onSuccess values and onError exceptions, as they arrive. */
    class Answers<T> : ResultCallback<T> {
        // Results and exceptions go into one list in the order they arrive, so the nth answer can
        // be of either kind.
        val list = CopyOnWriteArrayList<Any?>()
        override fun onSuccess(result: T) { list += result }
        override fun onError(error: Exception) { list += error }

        /** Runs the main looper (where most answers are posted) until the [n]th answer is there. */
        fun await(n: Int = 1): Any? {
            // Waits at most 30 seconds, then gives back whatever is at position n, or null.
            val until = System.currentTimeMillis() + 30_000
            while (list.size < n && System.currentTimeMillis() < until) {
                // Answers posted to the main looper only arrive while it is idled here.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // getOrNull returns null instead of throwing when fewer than n answers came.
            return list.getOrNull(n - 1)
        }
    }

    /**
     * Passes a new Answers to the call, waits for its first answer and describes it.
     */
    fun <T> answer(call: (ResultCallback<T>) -> Unit): String = Answers<T>().also(call).await().let(::describe)

    /**
     * Errors become "error: message". A ForgotPasswordResponse says whether a continuation came.
     * Everything else becomes Gson JSON with any JWT replaced.
     */
    fun describe(value: Any?): String = when (value) {
        is Exception -> "error: ${value.message}"
        is ForgotPasswordResponse -> if (value.accessContinuation != null) "reset code sent (continuation)" else "password reset"
        else -> Gson().toJson(value).replace(Regex("eyJ[\\w-]+\\.([\\w-]+)\\.[\\w-]+")) { jwt ->
            val claims = Gson().fromJson(String(java.util.Base64.getUrlDecoder().decode(jwt.groupValues[1])), JsonObject::class.java)
            "JWT(${claims["username"].asString})"
        }
    }

    /** The steps as the example prints them, with times (epoch ms) and ids (UUIDs) written as <ms> and <uuid>. */
    fun List<Pair<String, String>>.printed(): String = joinToString("\n") { (call, answer) -> "$call -> $answer" }
        .replace(Regex("\\b\\d{13}\\b"), "<ms>").replace(Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), "<uuid>")

    /** A request message built from its JSON fields (the shop messages are Gson messages, some without setters). */
    inline fun <reified T> message(vararg fields: Pair<String, Any?>): T = Gson().fromJson(Gson().toJson(mapOf(*fields)), T::class.java)

    /** The credentials as MyFirebaseMessagingService.onNewToken reads them from the resources. */
    fun initAccess(): AccessInterface {
        // Reads the Cognito settings from the client app's resources.
        val res = app.resources
        AccessFactory.init(app, CognitoCredentials()
            .withUserPoolId(res.getString(com.fenmetix.client.R.string.userPoolId))
            .withRegions(Regions.valueOf(res.getString(com.fenmetix.client.R.string.region)))
            .withClientId(res.getString(com.fenmetix.client.R.string.clientId))
            .withClientSecret(res.getString(com.fenmetix.client.R.string.clientSecret)))
        // Returns the instance that init registered for this application; the !! fails when there
        // is none.
        return AccessFactory.getInstance(app)!!
    }

    /**
     * Logs in through the shop library and describes the LoginResponse or the error.
     */
    fun login(access: AccessInterface, email: String, password: String): String =
        answer<LoginResponse> { access.loginUser(AccessRequest().withEmail(email).withPassword(password), it) }

    /** Counts the "com.fenmetix.app.logout" broadcasts, as MainActivity receives them. */
    class LogoutBroadcasts : BroadcastReceiver() {
        /**
         * Volatile, since count reads it after delivery on the main looper.
         */
        @Volatile private var received = 0
        override fun onReceive(context: Context, intent: Intent) { received++ }
        /**
         * Idles the main looper first, so broadcasts already sent are counted.
         */
        val count: Int get() = shadowOf(Looper.getMainLooper()).idle().let { received }
        /**
         * Each new instance registers itself for the logout action, unexported, so it counts from
         * its creation on.
         */
        init { app.registerReceiver(this, IntentFilter("com.fenmetix.app.logout"), Context.RECEIVER_NOT_EXPORTED) }
    }

    /** Register, confirm, sign in, details, session refresh, change, forget and reset the password, sign out. */
    fun account(cognito: CognitoStandIn): List<Pair<String, String>> {
        // Each step's answer is awaited before the next call, so the steps run strictly in order.
        val access = initAccess()
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        // The second, identical registration shows how a duplicate user is answered.
        step("registerUser $GUEST", answer<RegisterResponse> { access.registerUser(AccessRequest().withEmail(GUEST).withPassword("guestpass1"), it) })
        step("registerUser $GUEST again", answer<RegisterResponse> { access.registerUser(AccessRequest().withEmail(GUEST).withPassword("guestpass1"), it) })
        step("confirmUser wrong code", answer<ConfirmUserResponse> { access.confirmUser(message("userId" to GUEST, "confirmationCode" to "000000"), it) })
        step("confirmUser mailed code", answer<ConfirmUserResponse> { access.confirmUser(message("userId" to GUEST, "confirmationCode" to cognito.lastCode(GUEST)), it) })
        step("loginUser", login(access, GUEST, "guestpass1"))
        // A synchronous check, printed as true or false.
        step("isLoggedIn", access.isLoggedIn().toString())
        step("getUserDetails", answer<GetUserDetailsResponse> { access.getUserDetails(message<GetUserDetailsRequest>("email" to GUEST), it) })
        step("isAuthenticated", answer<IsAuthenticatedResponse> { access.isAuthenticated(IsAuthenticatedRequest().withUserId(GUEST), it) })
        // A wrong old password first, then the real one; after this step the password is
        // guestpass2.
        step("changePassword wrong old", answer<ChangePasswordResponse> { access.changePassword(message("oldPassword" to "wrongpass", "newPassword" to "guestpass2"), it) })
        step("changePassword", answer<ChangePasswordResponse> { access.changePassword(message("oldPassword" to "guestpass1", "newPassword" to "guestpass2"), it) })
        // Kept as its own Answers, because resetPassword reports into this same callback.
        val forgot = Answers<ForgotPasswordResponse>()
        access.forgotPassword(ForgotPasswordRequest().withUserId(GUEST), forgot)
        // The first answer carries the continuation that the reset needs.
        step("forgotPassword", describe(forgot.await(1)))
        access.resetPassword(ResetPasswordRequest().withNewPassword("guestpass3").withRecoveryCode(cognito.lastCode(GUEST))
            .withContinuation((forgot.list[0] as? ForgotPasswordResponse)?.accessContinuation))
        // resetPassword has no callback of its own; its outcome arrives as the second answer to
        // forgotPassword.
        step("resetPassword (forgotPassword's second answer)", describe(forgot.await(2)))
        access.signOut()
        // After signOut the synchronous check should be false.
        step("signOut, isLoggedIn", access.isLoggedIn().toString())
        step("isAuthenticated after signOut", answer<IsAuthenticatedResponse> { access.isAuthenticated(IsAuthenticatedRequest().withUserId(GUEST), it) })
        // guestpass2 has been replaced by the reset to guestpass3, so this shows how the old
        // password is answered.
        step("loginUser changed password", login(access, GUEST, "guestpass2"))
        step("loginUser reset password", login(access, GUEST, "guestpass3"))
        // Leaves the library signed out for the next test.
        access.signOut()
        return steps
    }

    /**
     * The kiosk user signs in through the shop Cognito, then ShopRestCalls runs the kiosk's calls;
     * the stored token is made stale (renewal replays the call); then the auth failures: a user the
     * backend refuses, and a call with no stored sign-in (the FCM token chain of the kiosk).
     */
    fun restCalls(cognito: CognitoStandIn): List<Pair<String, String>> {
        // The calls go through ShopRestCalls, which reads the sign-in stored by the access object.
        val access = initAccess()
        val rest = ShopRestCalls(app)
        // Created before any call, so every logout broadcast of these steps is counted.
        val logouts = LogoutBroadcasts()
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        // The shop library keeps its Cognito sign-in in these preferences; the test edits them
        // directly.
        val prefs = app.getSharedPreferences("cognito.prefs", Context.MODE_PRIVATE)
        // Signs in as KioskHost's kiosk user; the calls below act as that user.
        step("loginUser ${KioskHost.USER}", login(access, KioskHost.USER, KioskHost.PASSWORD))
        step("updateDevice", answer<UpdateDeviceResponse> { rest.updateDevice(UpdateDeviceRequest(devicePushId = "fcm-token-1"), it) })
        step("getMobileTerminals", answer<GetMobileTerminalsResponse> { rest.getMobileTerminals(it) })
        step("selectMobileTerminal t1", answer<SelectMobileTerminalResponse> { rest.selectMobileTerminal(SelectMobileTerminalRequest("t1"), it) })
        step("getKioskUserData", answer<GetKioskUserResponse> { rest.getKioskUserData(it) })
        // commit writes at once, so the next call reads the stored token as long expired.
        prefs.edit().putString("expirationDate", "0").commit()
        // This call has to renew the token and then replay the request.
        step("updateDevice, stored token expired", answer<UpdateDeviceResponse> { rest.updateDevice(UpdateDeviceRequest(devicePushId = "fcm-token-2"), it) })
        // True when renewal stored an expiration time in the future.
        step("stored expiration renewed", (prefs.getString("expirationDate", "")!!.toLong() > System.currentTimeMillis()).toString())
        // No logout is expected while the kiosk user is valid.
        step("logout broadcasts so far", logouts.count.toString())
        // A plain user with no kiosk user at the backend.
        cognito.addUser(GUEST, "guestpass1")
        access.signOut()
        step("loginUser $GUEST (no kiosk user)", login(access, GUEST, "guestpass1"))
        // The backend answers the guest's call without kiosk data; the count after it shows
        // whether that sent a logout.
        step("getKioskUserData", answer<GetKioskUserResponse> { rest.getKioskUserData(it) })
        step("logout broadcasts", logouts.count.toString())
        access.signOut()
        // A call with no stored sign-in at all.
        step("updateDevice, signed out", answer<UpdateDeviceResponse> { rest.updateDevice(UpdateDeviceRequest(devicePushId = "fcm-token-3"), it) })
        step("logout broadcasts", logouts.count.toString())
        return steps
    }

    /** Connects, subscribes to a session's update topic, publishes a SessionUpdate to it, unsubscribes, publishes again. */
    fun mqtt(): List<Pair<String, String>> {
        // Each step is recorded as it completes, in call order.
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        val mqtt = MqttClient(app, Regions.EU_CENTRAL_1, "eu-central-1:00000000-0000-0000-0000-000000000001")
        // Answers serves as a latch for the connect callback.
        val connected = Answers<String>()
        mqtt.connectToAWSIoT("kiosk-1", "example-ats.iot.eu-central-1.amazonaws.com") { connected.onSuccess("connected") }
        // Waits at most 30 seconds for the connect callback before the session flag is read.
        step("connectToAWSIoT", "${connected.await()}, isRunningSession=${mqtt.isRunningSession}")
        // The session's update topic, derived from its UUID.
        val topic = MqttSessionCfg.getUpdateTopicFromUUID("session-1")
        val updates = Answers<SessionUpdate>()
        // Each message on the topic is read as a SessionUpdate and recorded.
        mqtt.subscribe(topic, SessionUpdate::class.java, Consumer { updates.onSuccess(it) })
        mqtt.publish(topic, Gson().toJson(SessionUpdate.SESSION_FINISHED))
        // Waits for the first delivery, the finished update.
        step("subscribe + publish $topic", "received ${describe(updates.await())}")
        mqtt.unsubscribe(topic)
        mqtt.publish(topic, Gson().toJson(SessionUpdate(listOf("STATUS" to "CHARGING"))))
        // Waiting without a callback, since none should arrive after unsubscribe.
        Thread.sleep(200)
        // Deliveries beyond the first one; 0 means the unsubscribe held.
        step("unsubscribe + publish", "received ${updates.list.size - 1} more")
        return steps
    }

    // ---- the cache and the other REST endpoints, on a shop of the kiosk's merchant ----

    const val CUSTOMER = LibraryCaller.ANNA
    /**
     * The same application id as the entitlements of LibraryCaller.
     */
    private val merchant = MerchantDTO(resourceId = "acct_lifts", applicationId = 7, companyName = "Lift company")
    /**
     * Shop id 5, used as the stored shop of the products below.
     */
    val valley = ShopDTO(resourceId = "shop-valley", id = 5, name = "Valley station", merchant = merchant)
    /**
     * Service 1, the same service as the day-1 entitlement.
     */
    val dayPass = ProductDTO(resourceId = "day-pass", id = 50, name = "Day pass", price = 4500, currency = Currency.EUR, serviceId = 1,
        state = ProductState.ACTIVE, merchant = merchant)
    /**
     * A guest card type both stored in the cache and offered by the backend.
     */
    val guestCard = FeratelCardDTO("valley-card", "Valley guest card", "https://example.org/card.png")

    /** The app's cache: stores shops, products and guest cards as the backend lists them, reads them back, clears them (as at logout). */
    fun database(): List<Pair<String, String>> {
        // Each step runs synchronously on the cache, with no looper or network involved.
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        // The app's local cache, opened with this run's application.
        val db = LocalDatabase(app)
        // Two shops of the same merchant, so allShops should list both.
        db.updateShops(listOf(valley, ShopDTO(resourceId = "shop-top", id = 6, name = "Top station", merchant = merchant)))
        // Only the shop names are printed.
        step("updateShops, allShops", db.allShops.map { it.name }.toString())
        // Looks one shop up by its resource id.
        step("findShopByResourceId shop-top", describe(db.findShopByResourceId("shop-top")))
        // A copy of the day pass with another id, name and INACTIVE state, stored under
        // shop-valley.
        db.updateProducts(listOf(dayPass, dayPass.copy(resourceId = "season-pass", id = 51, name = "Season pass", state = ProductState.INACTIVE)), valley.resourceId!!)
        step("updateProducts of shop-valley, findProductsByShopResourceId",
            db.findProductsByShopResourceId("shop-valley").map { "${it.name} ${it.state} ${it.price} ${it.currency}" }.toString())
        // Compare with the line above: season-pass is INACTIVE, so the two product lists can
        // differ.
        step("localProducts (ACTIVE)", db.localProducts.map { it.name }.toString())
        db.updateCards(listOf(guestCard))
        // The stored guest cards, as Gson JSON.
        step("updateCards, localCards", describe(db.localCards))
        db.clearDatabase()
        // All three counts are read after clearDatabase.
        step("clearDatabase, isEmpty", "${db.isEmpty}, allShops ${db.allShops.size}, localCards ${db.localCards.size}")
        // The pairs come back in the order the steps ran.
        return steps
    }

    /**
     * The endpoints the kiosk's calls above leave out, once each. A customer (a day ticket, and a week ticket
     * cancelable until tomorrow) browses the shop, buys (the payment stays unpaid), adds a guest card, sends
     * its acceptances, forwards a ticket and takes it back, cancels the other, gets a login ticket, unsubscribes;
     * then the kiosk user reads its history, counts a customer into an area and logs out (its terminal is free again).
     */
    fun otherRestCalls(cognito: CognitoStandIn, backend: BackendStandIn): List<Pair<String, String>> {
        // One timestamp for all entitlement windows, so DAY offsets line up.
        val now = System.currentTimeMillis()
        // The same customer as LibraryCaller's Anna; this test does not build a LibraryCaller.
        cognito.addUser(CUSTOMER, LibraryCaller.PASSWORD)
        // day-1 is valid now; week-1 runs from tomorrow (now + DAY) to now + 8 × DAY.
        backend.addCustomer(CUSTOMER, LibraryCaller.entitlement("day-1", 1, now, now + LibraryCaller.DAY, "Day ticket"),
            LibraryCaller.entitlement("week-1", 1, now + LibraryCaller.DAY, now + 8 * LibraryCaller.DAY, "Week ticket")
                .apply { properties[EntitlementProperties.CANCELABLE_UNTIL.key()] = "${now + LibraryCaller.DAY}" })
        // The valley shop sells only the day pass, so getProducts lists that one product.
        backend.addShop(valley, listOf(dayPass))
        // The card type that addFeratelCard names below.
        backend.addFeratelCardType(guestCard)
        backend.addArea("1", 5)
        // A redemption at the kiosk user's, which getHistory should list later.
        backend.recordRedemption(KioskHost.USER, HistoryDTO(productName = "Day ticket", clientEmail = CUSTOMER, timestamp = now))
        val access = initAccess()
        val rest = ShopRestCalls(app)
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        // The steps up to the unsubscribe run as the customer.
        step("loginUser $CUSTOMER", login(access, CUSTOMER, LibraryCaller.PASSWORD))
        step("getShops", answer<GetShopsResponse> { rest.getShops(GetShopsRequest(applicationId = 7), it) })
        // Kept, because the product and payment steps below read its first answer.
        val products = Answers<GetProductsResponse>().also { rest.getProducts(GetProductsRequest(shopResourceId = valley.resourceId), it) }
        step("getProducts shop-valley", describe(products.await()))
        // Throws if the first answer was an error or had no products.
        val product = (products.list[0] as GetProductsResponse).products!!.first()
        // Prepares the payment with a payment-method id; its reference goes to buyProduct.
        val prepared = Answers<PrepareBuyProductResponse>().also { rest.prepareBuyProduct(PrepareBuyProductRequest(product, "pm_card_visa"), it) }
        step("prepareBuyProduct ${product.resourceId}", describe(prepared.await()))
        val paymentRef = (prepared.list[0] as PrepareBuyProductResponse).paymentRef
        // The shop and product objects are sent back to the backend as received.
        step("buyProduct (payment unpaid)", answer<BuyProductResponse> { rest.buyProduct(BuyProductRequest(product, valley, paymentRef), it) })
        step("getAppConfig", answer<AppConfigResponse> { rest.getAppConfig(it) })
        // Adds a card of the valley card type with a card number.
        step("addFeratelCard", answer<AddFeratelCardResponse> { rest.addFeratelCard(AddFeratelCardRequest(guestCard.resourceId, "0123456789"), it) })
        // Sends one action, with legal terms accepted and advertising declined.
        step("updateUserData UPDATE_ACCEPTANCES", answer<UpdateUserDataResponse> {
            rest.updateUserData(UpdateUserDataRequest(listOf(UpdateUserDataRequest.Action.UPDATE_ACCEPTANCES), UserDataDTO(acceptLegalTerms = true, acceptAdvertisement = false)), it)
        })
        // The invitation flag asks the backend to invite an address with no user.
        step("forwardTicket day-1 to carl@example.com, invited", answer<ForwardTicketResponse> {
            rest.forwardTicket(ForwardTicketRequest("carl@example.com", "day-1", inviteNonFenmetixUser = true), it)
        })
        // Takes back the forwarding of the step above.
        step("cancelForward day-1", answer<CancelForwardingResponse> { rest.cancelForward(CancelForwardingRequest("day-1"), it) })
        // week-1 is cancelable until now + DAY, so the cancel comes within that time.
        step("cancelEntitlement week-1", answer<CancelEntitlementResponse> { rest.cancelEntitlement(CancelEntitlementRequest("week-1"), it) })
        // The login ticket is requested with the stored Cognito access token.
        step("getTicket CLIENT", answer<Ticket> { rest.getTicket(CognitoLocalDataHandler.getCognitoAccessToken(app), UserCategory.CLIENT, it) })
        step("unsubscribe CLIENT", answer<UnsubscribeResponse> { rest.unsubscribe(UnsubscribeRequest(UserCategory.CLIENT), it) })
        // Switches to the kiosk user for the remaining calls.
        access.signOut()
        step("loginUser ${KioskHost.USER}", login(access, KioskHost.USER, KioskHost.PASSWORD))
        // The first page of up to 10 entries, which should include the recorded redemption.
        step("getHistory", answer<GetHistoryResponse> { rest.getHistory(GetHistoryRequest(size = 10, page = 0), it) })
        // Counts the customer, by e-mail, into the area of service 1.
        step("updateAreaCount increase service 1", answer<UpdateAreaCountResponse> {
            rest.updateAreaCount(UpdateAreaCountRequest.increaseRequest(1, mapOf("email" to CUSTOMER)), it)
        })
        // Selects terminal t2, so the logout below has a terminal to free.
        step("selectMobileTerminal t2", answer<SelectMobileTerminalResponse> { rest.selectMobileTerminal(SelectMobileTerminalRequest("t2"), it) })
        // logout answers nobody: the queue tells when its request is done
        val loggedOut = Answers<String>()
        // Fires for every finished request; only the one whose URL ends in /logout counts.
        val finished = RequestQueue.RequestFinishedListener<Any> { if (it.url.endsWith("/logout")) loggedOut.onSuccess("done") }
        // The listener is added before the call and removed after it, so it sees only this logout.
        VolleyQueue.getInstance(app).addRequestFinishedListener(finished)
        rest.logout()
        // Waits up to 30 seconds for the queue to finish the request.
        step("logout", "request ${loggedOut.await()}")
        VolleyQueue.getInstance(app).removeRequestFinishedListener(finished)
        // After logout, the terminal list shows whether t2 is free again.
        step("getMobileTerminals", answer<GetMobileTerminalsResponse> { rest.getMobileTerminals(it) })
        // Leaves the library signed out for the next test.
        access.signOut()
        return steps
    }
}

/**
 * A phone app at an Enercharge charger: reads the charger's BLE advertisements, starts a session over BLE,
 * reads the IoT kiosk's data and follows the metered session; the IoT-kiosk messages go as JSON (Gson, as the
 * shop code sends its Message subclasses) to the paths of IotKioskPathConfig.
 */
object ChargerExample {
    /**
     * One Gson instance for every message written and read here.
     */
    private val gson = Gson()

    /**
     * Hex form of bytes through the ByteUtils extension.
     */
    private fun hex(bytes: ByteArray) = with(ByteUtils) { bytes.toHexString() }

    /** An advertisement as the phone reads it, and its bytes written back. */
    private fun parsed(bytes: ByteArray): String = when (val ad = EnerchargeAdvertisement.of(bytes)) {
        // An unreadable advertisement gives this object instead of an exception.
        NoEnerchargeAdvertisment -> "NoEnerchargeAdvertisment"
        else -> "$ad; toBytes ${hex(ad.toBytes())}"
    }

    /**
     * The request line of an IoT-kiosk endpoint, with the header that carries the API key.
     */
    private fun path(endpoint: String) = "POST ${IotKioskPathConfig.PREFIX}$endpoint (${IotKioskPathConfig.HEADER_IOT_API_KEY})"

    /**
     * Each step either parses bytes or writes and reads a message; none of them goes over a
     * network.
     */
    fun messages(): List<Pair<String, String>> {
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        // 11 bytes; 160.toByte() is needed because byte literals stop at 127, so the value is
        // stored as -96.
        val free = byteArrayOf(1, 0, 3, 0, 50, 0, 30, 0, 160.toByte(), 0, 1)
        step("advertisement ${hex(free)} (free charge point)", parsed(free))
        // 15 bytes: another first byte, the same next ten bytes as free, then four more.
        val reserved = byteArrayOf(2, 0, 3, 0, 50, 0, 30, 0, 160.toByte(), 0, 1, 0, 0, 0x12, 0x67)
        step("advertisement ${hex(reserved)} (reserved)", parsed(reserved))
        // Three bytes of a longer form, to show how a cut-off advertisement is parsed.
        step("advertisement 02-00-03 (cut short)", parsed(byteArrayOf(2, 0, 3)))
        // A single byte, which parsed prints as given back.
        step("advertisement 09 (unknown state)", parsed(byteArrayOf(9)))

        // The kiosk data read from JSON, as the kiosk's GET_IOT_KIOSK_DATA answer would be.
        val kiosk = gson.fromJson("""{"applicationId":7,"serviceIds":[3],"iotKioskType":"ENERCHARGE","communicationAddress":"charger-3",
            "shopId":8,"mainProduct":{"resourceId":"charging","name":"Charging","price":50}}""", GetIotKioskDataResponse::class.java)
        step("read ${IotKioskPathConfig.PREFIX}${IotKioskPathConfig.GET_IOT_KIOSK_DATA}",
            "${kiosk.iotKioskType} at ${kiosk.communicationAddress}, shop ${kiosk.shopId}, services ${kiosk.serviceIds}, main product ${kiosk.mainProduct?.name} ${kiosk.mainProduct?.price} cent")
        // The session id and the shop id read from the JSON (8); the !! fails if it is missing.
        val init = EnerchargeSessionInitMessageBLE("S-42", kiosk.shopId!!)
        // Bytes written, then read back as the charger reads them.
        step("BLE session init $init", "bytes ${hex(init.toBytes())}; the charger reads ${EnerchargeSessionInitMessageBLE.of(init.toBytes())}")
        // The same session id as raw bytes, with no shop id.
        step("BLE session init \"S-42\" (no shop id)", "the charger reads ${EnerchargeSessionInitMessageBLE.of("S-42".toByteArray())}")
        // The two one-byte replies of the client.
        step("BLE replies redeem, cancel", hex(byteArrayOf(BLEmessages.CLIENT_REPLY_REDEEM, BLEmessages.CLIENT_REPLY_CANCEL)))
        // 1 + 4 + 6 = 11 bytes: one leading byte, the session id "S-42", then six zero bytes.
        val session = byteArrayOf(3) + "S-42".toByteArray() + ByteArray(6)
        step("advertisement ${hex(session)} (session running)", parsed(session))

        // The update channel is the topic derived from the session id, as in the MQTT example.
        val started = StartedMeteredSessionRequest("day-1", MqttSessionCfg.getUpdateTopicFromUUID("S-42"), "S-42")
        step(path(IotKioskPathConfig.STARTED_METERED_SESSION), "${gson.toJson(started)}; answer {} read as ${gson.fromJson("{}", StartedMeteredSessionResponse::class.java).javaClass.simpleName}")
        // Pairs of property keys and string values.
        val update = SessionUpdate(listOf(EnerchargeSessionUpdateProperties.SESSION_RESOURCE_ID.key() to "S-42",
            EnerchargeSessionUpdateProperties.CHARGING_BOOLEAN.key() to "true", EnerchargeSessionUpdateProperties.CONSUMED_WH.key() to "7500",
            EnerchargeSessionUpdateProperties.ACTIVE_POWER_TENTH_KW.key() to "110"))
        // Written and read back through Gson, to show the message survives the JSON round trip.
        step("session update on ${started.sessionUpdateChannelId}", "read ${gson.fromJson(gson.toJson(update), SessionUpdate::class.java)}")
        // An empty answer body still reads as the response class.
        step(path(IotKioskPathConfig.UPDATE_METERED_SESSION),
            "${gson.toJson(UpdateMeteredSessionRequest("S-42", MeteredSessionStatus.CHARGING_FINISHED))}; answer {} read as ${gson.fromJson("{}", UpdateMeteredSessionResponse::class.java).javaClass.simpleName}")
        // 7500 Wh of energy, the same figure as the update above.
        val finished = FinishedMeteredSessionRequest("S-42", 275, mapOf(MeteredUnit.ENERGY to 7500L),
            mapOf(EnerchargeFinishedSessionProperties.CHARGEPOINT_NUMBER.key() to "3", EnerchargeFinishedSessionProperties.PRICE_PER_KWH_EUR_CENT.key() to "30"))
        // The JSON is kept so it can be printed and read back in the same step.
        val finishedJson = gson.toJson(finished)
        step(path(IotKioskPathConfig.FINISHED_METERED_SESSION),
            "$finishedJson; read back ${gson.fromJson(finishedJson, FinishedMeteredSessionRequest::class.java)}; answer {} read as ${gson.fromJson("{}", FinishedMeteredSessionResponse::class.java).javaClass.simpleName}")
        // The finished update, read back from its JSON.
        step("session finished on ${started.sessionUpdateChannelId}", "read ${gson.fromJson(gson.toJson(SessionUpdate.SESSION_FINISHED), SessionUpdate::class.java)}")

        // A reservation given by two epoch-millisecond times and a number.
        val ack = ReservationAcknowledgeRequest(Reservation(1719835200000, 1719837000000, 4711))
        step(path(IotKioskPathConfig.RESERVATION_CALLBACK),
            "${gson.toJson(ack)}; answer {\"successful\":true} read as successful=${gson.fromJson("{\"successful\":true}", ReservationAcknowledgeResponse::class.java).successful}")
        // Two kiosk properties, sent with the REPLACE strategy.
        val kioskData = UpdateIotKioskDataRequest(mapOf(EnerchargeKioskProperties.PLUG_TYPE.key() to "TYPE2",
            EnerchargeKioskProperties.MAX_RESERVATION_TIME.key() to "30"), PropertyUpdateStrategy.REPLACE, 2)
        step(path(IotKioskPathConfig.UPDATE_IOT_KIOSK_DATA),
            "${gson.toJson(kioskData)}; answer {} read as ${gson.fromJson("{}", UpdateIotKioskDataResponse::class.java).javaClass.simpleName}")
        // The pairs come back in the order the steps ran.
        return steps
    }
}

/**
 * The utils as a caller uses them: a blocking retrier connects to a ByteServerSocket on the loopback address
 * that opens late, an async retrier waits for what the server received; PropertyParser reads an IoT kiosk's
 * settings file; the time helpers convert, tick, schedule and time out.
 */
object UtilsExample {
    /**
     * The steps run in order and each waits for its own result, so the pairs come back in call
     * order.
     */
    fun calls(): List<Pair<String, String>> {
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        // Takes a free port and closes the socket at once, so the server can bind the port later.
        val port = ServerSocket(0).use { it.localPort }
        val received = CopyOnWriteArrayList<String>()
        // lateinit, because the server's own receive callback calls server.send; bytes only arrive
        // after the assignment.
        lateinit var server: ByteServerSocket
        // The thread sleeps 300 ms before opening, so the first connection attempts fail.
        val serving = Thread {
            Thread.sleep(300)
            // Every message received is recorded and echoed back with "ACK:" in front.
            server = ByteServerSocket(port) { bytes -> received += String(bytes); server.send("ACK:".toByteArray() + bytes) }
            server.openAndWaitForConnection()
            // Blocks this thread reading until the socket closes.
            server.startReadBlocking()
        }.apply { start() }
        // Counts connection attempts, printed after the connect.
        var tries = 0
        // Only ConnectException leads to another try; any other exception is not retried.
        val client = BlockingRetrier(100).retryOnException("connecting to port $port", "port $port", { it is ConnectException }) {
            tries++
            Socket(InetAddress.getLoopbackAddress(), port)
        }!!
        step("BlockingRetrier(100).retryOnException: connect to the loopback port $port (server opens after 300 ms)", "connected on try $tries")
        // The number of polls that found nothing yet.
        var nulls = 0
        var first: String? = null
        // Released by onSuccess, so the test can wait on it below.
        val got = CountDownLatch(1)
        // Polls the server's list until it holds a first message, counting each empty poll.
        AsyncRetrier(50).retryOnNull(onNull = { nulls++ }, onSuccess = { bytes: String -> first = bytes; got.countDown() }) { received.firstOrNull() }
        // Lets some polls come up empty before the client writes anything.
        Thread.sleep(200)
        client.getOutputStream().write("ping".toByteArray())
        // "ACK:" (4 bytes) + "ping" (4 bytes) = 8 bytes expected.
        val answer = ByteArray(8)
        var n = 0
        // read may return fewer bytes than asked for, so the loop keeps reading until all 8 are
        // in.
        while (n < answer.size) n += client.getInputStream().read(answer, n, answer.size - n)
        // Waits up to 5 seconds for the async retrier to see the message.
        got.await(5, TimeUnit.SECONDS)
        step("ByteServerSocket: client sends \"ping\"", "server received $received, client got \"${String(answer)}\"")
        step("AsyncRetrier(50).retryOnNull: what the server received", "\"$first\" after $nulls nulls")
        // Closing the client lets the server's blocking read end, so the thread can be joined.
        client.close()
        serving.join(5000)
        // server is only read after the join, so the thread has finished with it by then.
        server.close()

        // A temporary file that is deleted when the JVM exits.
        val settings = File.createTempFile("iot-kiosk", ".properties").apply { deleteOnExit() }
        // A comment line and three settings with the kiosk's property keys.
        settings.writeText("# IoT kiosk\n${IotKioskPathConfig.PROPERTY_API_KEY}=test-iot-api-key\n" +
            "${IotKioskPathConfig.PROPERTY_APP_SERVER_URL}=http://127.0.0.1:8080\n${IotKioskPathConfig.PROPERTY_CORE_SERVER_URL}=http://127.0.0.1:8080\n")
        // Sorted so the printed order is the same on every run.
        step("PropertyParser.parseProperties (an IoT kiosk's settings)", PropertyParser.parseProperties(settings.path).toSortedMap().toString())

        // Converts a local date and time in CET to epoch milliseconds.
        step("LocalTimeUtils.localDateTimetoMillisCET 2024-07-01T14:00", LocalTimeUtils.localDateTimetoMillisCET(LocalDateTime.of(2024, 7, 1, 14, 0)).toString())
        // The reverse conversion, from epoch milliseconds to local time in CET.
        step("LocalTimeUtils.longToLocalDateTimeCET 1719835200000", LocalTimeUtils.longToLocalDateTimeCET(1719835200000).toString())
        // Released by three ticks of the registered listener.
        val ticks = CountDownLatch(3)
        // A period of 20 milliseconds.
        val ticker = SystemClock(20, TimeUnit.MILLISECONDS)
        ticker.register { ticks.countDown() }
        // Taken before the ticker starts, for the timeout check at the end.
        val start = System.currentTimeMillis()
        ticker.start()
        // False if the three ticks did not come within 5 seconds.
        val ticked = ticks.await(5, TimeUnit.SECONDS)
        // Stopped right after the wait, so the ticker does not keep running.
        ticker.stop()
        step("SystemClock(20 ms) register, start, stop", "3 ticks: $ticked")
        val scheduled = CountDownLatch(1)
        // Runs the block once after 50 ms.
        SystemClock().schedule(50) { scheduled.countDown() }
        // True if the block ran within 5 seconds.
        step("SystemClock().schedule(50 ms)", "ran: ${scheduled.await(5, TimeUnit.SECONDS)}")
        // start lies before the ticks and the 50 ms schedule, so more than 30 ms have passed; a
        // timeout of 60 s from now has not been reached.
        step("SystemClock.isTimeoutReached(start, 30 ms), isTimeoutReached(now, 60 s)",
            "${SystemClock.isTimeoutReached(start, 30)}, ${SystemClock.isTimeoutReached(System.currentTimeMillis(), 60_000)}")
        // The pairs come back in the order the steps ran.
        return steps
    }
}
