package com.fenmetix.client

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.fenmetix.client.activities.KioskSplashActivity
import com.fenmetix.client.fcm.MyFirebaseMessagingService
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.MobileTerminal
import com.fenmetix.stubs.backend.BackendStandIn
import com.fenmetix.stubs.cognito.CognitoStandIn
import com.fenmetix.stubs.phone.CustomerPhone
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec

/**
 * The host's part of a start, for the start command and the tests: Robolectric creates
 * KioskApplication from the manifest and the launcher activity is started as Android does; each
 * activity it starts is started in turn. The backend and Cognito stand-ins run on this machine
 * (the app's settings point at them) with two kiosk users: kiosk@example.com / secret123 with two mobile terminals, and
 * hall@example.com / secret123, who counts people into an area of 2 places by hand (with contact details). Steps:
 * type <id> <text>, click <id>, pick <shown text>, back, home; phone <name> [<service id>...] [unconfirmed] (a
 * customer's phone with day tickets of these services comes near the kiosk; its user confirms on the phone unless
 * unconfirmed), phone away, wait <seconds>; code <id> (types the last code the Cognito stand-in sent); push
 * <key>=<value>|... (a push message arrives); token <text> (a new push token).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KioskRadio::class])
abstract class KioskHost {
    private var controller: ActivityController<out Activity>? = null
    val activity: Activity get() = controller!!.get()

    val cognito = CognitoStandIn("eu-central-1_TestPool", "test-client-id", "test-client-secret").start().apply {
        addUser(USER, PASSWORD)
        addUser(HALL_USER, PASSWORD)
    }
    val backend = BackendStandIn(8080, "test-mobile-api-key").apply {
        userForAccessToken = cognito::accessTokenUser
        addKioskUser(USER, GetKioskUserResponse(applicationId = 7, merchantName = "Lift company", shopName = "Valley station", shopId = 5, serviceIdFilter = listOf(1)),
            listOf(MobileTerminal("Terminal 1", "Valley station", resourceId = "t1"), MobileTerminal("Terminal 2", "Top station", resourceId = "t2")))
        // the hall's kiosk counts people in by hand (with their contact details); its tickets (service 3) enter the same area
        addKioskUser(HALL_USER, GetKioskUserResponse(applicationId = 7, merchantName = "Lift company", shopName = "Spa hall", shopId = 5, serviceIdFilter = listOf(3),
            manualCheckinResourceId = "hall", captureContactDetails = true), listOf(MobileTerminal("Hall entrance", "Spa hall", resourceId = "h1")))
        addArea("hall", 2, 3)
    }.start()

    @After
    fun stopStandIns() {
        backend.stop()
        cognito.stop()
        // the core SDK's process-wide singletons hold this test's application: the next test starts without them
        listOf("core.sdk.kiosk.FenmetixKioskFactory" to "kiosk", "core.sdk.android.common.impl.SharedPrefsHelper" to "instance",
            "core.sdk.android.common.impl.CustomRequestQueue" to "instance")
            .forEach { (type, field) -> ReflectionHelpers.setStaticField(Class.forName("com.fenmetix.$type"), field, null) }
    }

    /** The kiosk's Bluetooth is on. */
    fun startApp() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        launch(Intent(RuntimeEnvironment.getApplication(), KioskSplashActivity::class.java))
    }

    /** A customer's phone holding a day ticket per service id of the kiosk's application, issued by [issuer]. */
    fun customerPhone(name: String, serviceIds: List<Int>, issuer: BackendStandIn = backend): CustomerPhone {
        val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val (authToken, tickets) = issuer.issueCustomerTokens(keyPair.public.encoded, 7, serviceIds.associateWith { "Day ticket $it" })
        return CustomerPhone(RuntimeEnvironment.getApplication(), name, keyPair, backend.identityKey, authToken, tickets)
    }

    var phone: CustomerPhone? = null

    /** The phone comes in range of the kiosk's GATT server and connects. */
    fun bringNear(phone: CustomerPhone) {
        this.phone = phone
        val radio = KioskRadio.open!!
        radio.phone = phone
        phone.connect(radio.gattServerCallback, radio.discovered())
        settle()
    }

    /** Starts the app and signs in as a kiosk user would, choosing [terminal]. */
    fun signIn(user: String = USER, terminal: String = "Terminal 1") {
        startApp()
        listOf("type login_et_email $user", "type login_et_password $PASSWORD", "click login_bt_login", "pick $terminal", "click button1").forEach(::run)
    }

    fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(type, intent).setup()
        settle()
    }

    /** Runs the main looper until the app is idle, its background work done, and follows started activities. */
    fun settle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null && next.component != null) {
                controller?.pause()?.stop()
                launch(next)
                return
            }
            Thread.sleep(40)
        }
    }

    fun run(step: String) {
        val (verb, rest) = (step.split(' ', limit = 2) + "").let { it[0] to it[1] }
        when (verb) {
            "type" -> {
                val (id, text) = (rest.split(' ', limit = 2) + "").let { it[0] to it[1] }
                (find(id) as EditText).setText(text)
            }
            "click" -> find(rest).performClick()
            // clicks the first clickable view in the row (or item) that shows the text
            "pick" -> views(root()).first { it is TextView && it.text.toString() == rest && it.isShown }.let { v ->
                var row: View = v
                while (views(row).none { it.isClickable } && row.parent is View) row = row.parent as View
                views(row).first { it.isClickable }.performClick()
            }
            "back" -> activity.onBackPressed()
            "home" -> { controller?.pause()?.stop(); controller = null }
            "phone" -> if (rest == "away") phone?.leave() else rest.split(' ').let { words ->
                bringNear(customerPhone(words[0], words.drop(1).mapNotNull(String::toIntOrNull)).apply { confirms = "unconfirmed" !in words })
            }
            "wait" -> Thread.sleep(rest.toLong() * 1000)
            // the last code the Cognito stand-in sent (sign-up confirmation or password reset)
            "code" -> (find(rest) as EditText).setText(cognito.lastSentCode)
            "push" -> push(*rest.split('|').map { it.substringBefore('=').trim() to it.substringAfter('=').trim() }.toTypedArray())
            "token" -> Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken(rest)
        }
        settle()
    }

    /** A data message as Firebase hands it to the messaging service of the manifest. */
    fun push(vararg data: Pair<String, String>) {
        val bundle = Bundle().apply { putString("from", "1234567890"); data.forEach { (k, v) -> putString(k, v) } }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun root(): View = dialog()?.window?.decorView ?: activity.window.decorView

    fun find(idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName).takeIf { it != 0 }
            ?: activity.resources.getIdentifier(idName, "id", "android")
        return dialog()?.findViewById<View>(id) ?: activity.findViewById(id) ?: error("no view $idName")
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    companion object {
        const val USER = "kiosk@example.com"
        const val PASSWORD = "secret123"
        const val HALL_USER = "hall@example.com"
    }

    fun screen(): String {
        val lines = mutableListOf("== ${activity.javaClass.simpleName}")
        fun describe(root: View) = views(root).filter { it.isShown }.forEach { v ->
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val label = when (v) {
                is EditText -> "[${v.text.ifEmpty { v.hint ?: "" }}]"
                is CompoundButton -> "(${if (v.isChecked) "x" else " "}) ${v.text}"
                is TextView -> v.text.toString()
                else -> null
            }
            if (!label.isNullOrBlank()) lines += "  ${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}: $label"
        }
        describe(activity.window.decorView)
        dialog()?.let { lines += "== dialog"; describe(it.window!!.decorView) }
        ShadowToast.getTextOfLatestToast()?.let { lines += "== toast: $it" }
        return lines.joinToString("\n")
    }
}
