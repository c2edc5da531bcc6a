package com.fenmetix.example

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.util.Consumer
import com.amazonaws.regions.Regions
import com.fenmetix.app.shop.sdk.messages.SessionUpdate
import com.fenmetix.app.shop.sdk.model.MqttSessionCfg
import com.fenmetix.client.KioskHost
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.messages.backend.GetKioskUserResponse
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceResponse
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
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The README's example of the library parts: runs them as a caller would, on the stand-ins that
 * KioskHost starts, and prints what comes back (`mvn -q -B -o test -Dtest=LibraryExample
 * -Dsurefire.failIfNoSpecifiedTests=false`). Tests call the same example functions and check what they hand back.
 */
class LibraryExample : KioskHost() {
    // ---- Issue 11: com.fenmetix.shop (account, REST client, MQTT) ----
    @Test
    fun shopAccount() = show("shop account (AccessFactory / shop.http.Cognito)", ShopExample.account(this))

    @Test
    fun shopRestCalls() = show("shop REST client (ShopRestCalls)", ShopExample.restCalls(this))

    @Test
    fun shopMqtt() = show("shop MQTT (MqttClient)", ShopExample.mqtt())

    private fun show(title: String, steps: List<Pair<String, String>>) {
        println("== $title")
        steps.forEach { (call, answer) -> println("$call -> $answer") }
    }
}

/** The shop library as a caller uses it; each function hands back (call, what came back) in order. */
object ShopExample {
    const val GUEST = "guest@example.com"

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The answers of a call: onSuccess values and onError exceptions, as they arrive. */
    class Answers<T> : ResultCallback<T> {
        val list = CopyOnWriteArrayList<Any?>()
        override fun onSuccess(result: T) { list += result }
        override fun onError(error: Exception) { list += error }

        /** Runs the main looper (where most answers are posted) until the [n]th answer is there. */
        fun await(n: Int = 1): Any? {
            val until = System.currentTimeMillis() + 30_000
            while (list.size < n && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return list.getOrNull(n - 1)
        }
    }

    fun <T> answer(call: (ResultCallback<T>) -> Unit): String = Answers<T>().also(call).await().let(::describe)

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
        val res = app.resources
        AccessFactory.init(app, CognitoCredentials()
            .withUserPoolId(res.getString(com.fenmetix.client.R.string.userPoolId))
            .withRegions(Regions.valueOf(res.getString(com.fenmetix.client.R.string.region)))
            .withClientId(res.getString(com.fenmetix.client.R.string.clientId))
            .withClientSecret(res.getString(com.fenmetix.client.R.string.clientSecret)))
        return AccessFactory.getInstance(app)!!
    }

    fun login(access: AccessInterface, email: String, password: String): String =
        answer<LoginResponse> { access.loginUser(AccessRequest().withEmail(email).withPassword(password), it) }

    /** Counts the "com.fenmetix.app.logout" broadcasts, as MainActivity receives them. */
    class LogoutBroadcasts : BroadcastReceiver() {
        @Volatile private var received = 0
        override fun onReceive(context: Context, intent: Intent) { received++ }
        val count: Int get() = shadowOf(Looper.getMainLooper()).idle().let { received }
        init { app.registerReceiver(this, IntentFilter("com.fenmetix.app.logout"), Context.RECEIVER_NOT_EXPORTED) }
    }

    /** Register, confirm, sign in, details, session refresh, change, forget and reset the password, sign out. */
    fun account(host: KioskHost): List<Pair<String, String>> {
        val access = initAccess()
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        step("registerUser $GUEST", answer<RegisterResponse> { access.registerUser(AccessRequest().withEmail(GUEST).withPassword("guestpass1"), it) })
        step("registerUser $GUEST again", answer<RegisterResponse> { access.registerUser(AccessRequest().withEmail(GUEST).withPassword("guestpass1"), it) })
        step("confirmUser wrong code", answer<ConfirmUserResponse> { access.confirmUser(message("userId" to GUEST, "confirmationCode" to "000000"), it) })
        step("confirmUser mailed code", answer<ConfirmUserResponse> { access.confirmUser(message("userId" to GUEST, "confirmationCode" to host.cognito.lastCode(GUEST)), it) })
        step("loginUser", login(access, GUEST, "guestpass1"))
        step("isLoggedIn", access.isLoggedIn().toString())
        step("getUserDetails", answer<GetUserDetailsResponse> { access.getUserDetails(message<GetUserDetailsRequest>("email" to GUEST), it) })
        step("isAuthenticated", answer<IsAuthenticatedResponse> { access.isAuthenticated(IsAuthenticatedRequest().withUserId(GUEST), it) })
        step("changePassword wrong old", answer<ChangePasswordResponse> { access.changePassword(message("oldPassword" to "wrongpass", "newPassword" to "guestpass2"), it) })
        step("changePassword", answer<ChangePasswordResponse> { access.changePassword(message("oldPassword" to "guestpass1", "newPassword" to "guestpass2"), it) })
        val forgot = Answers<ForgotPasswordResponse>()
        access.forgotPassword(ForgotPasswordRequest().withUserId(GUEST), forgot)
        step("forgotPassword", describe(forgot.await(1)))
        access.resetPassword(ResetPasswordRequest().withNewPassword("guestpass3").withRecoveryCode(host.cognito.lastCode(GUEST))
            .withContinuation((forgot.list[0] as? ForgotPasswordResponse)?.accessContinuation))
        step("resetPassword (forgotPassword's second answer)", describe(forgot.await(2)))
        access.signOut()
        step("signOut, isLoggedIn", access.isLoggedIn().toString())
        step("isAuthenticated after signOut", answer<IsAuthenticatedResponse> { access.isAuthenticated(IsAuthenticatedRequest().withUserId(GUEST), it) })
        step("loginUser changed password", login(access, GUEST, "guestpass2"))
        step("loginUser reset password", login(access, GUEST, "guestpass3"))
        access.signOut()
        return steps
    }

    /**
     * The kiosk user signs in through the shop Cognito, then ShopRestCalls runs the kiosk's calls;
     * the stored token is made stale (renewal replays the call); then the auth failures: a user the
     * backend refuses, and a call with no stored sign-in (the FCM token chain of the kiosk).
     */
    fun restCalls(host: KioskHost): List<Pair<String, String>> {
        val access = initAccess()
        val rest = ShopRestCalls(app)
        val logouts = LogoutBroadcasts()
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        val prefs = app.getSharedPreferences("cognito.prefs", Context.MODE_PRIVATE)
        step("loginUser ${KioskHost.USER}", login(access, KioskHost.USER, KioskHost.PASSWORD))
        step("updateDevice", answer<UpdateDeviceResponse> { rest.updateDevice(UpdateDeviceRequest(devicePushId = "fcm-token-1"), it) })
        step("getMobileTerminals", answer<GetMobileTerminalsResponse> { rest.getMobileTerminals(it) })
        step("selectMobileTerminal t1", answer<SelectMobileTerminalResponse> { rest.selectMobileTerminal(SelectMobileTerminalRequest("t1"), it) })
        step("getKioskUserData", answer<GetKioskUserResponse> { rest.getKioskUserData(it) })
        prefs.edit().putString("expirationDate", "0").commit()
        step("updateDevice, stored token expired", answer<UpdateDeviceResponse> { rest.updateDevice(UpdateDeviceRequest(devicePushId = "fcm-token-2"), it) })
        step("stored expiration renewed", (prefs.getString("expirationDate", "")!!.toLong() > System.currentTimeMillis()).toString())
        step("logout broadcasts so far", logouts.count.toString())
        host.cognito.addUser(GUEST, "guestpass1")
        access.signOut()
        step("loginUser $GUEST (no kiosk user)", login(access, GUEST, "guestpass1"))
        step("getKioskUserData", answer<GetKioskUserResponse> { rest.getKioskUserData(it) })
        step("logout broadcasts", logouts.count.toString())
        access.signOut()
        step("updateDevice, signed out", answer<UpdateDeviceResponse> { rest.updateDevice(UpdateDeviceRequest(devicePushId = "fcm-token-3"), it) })
        step("logout broadcasts", logouts.count.toString())
        return steps
    }

    /** Connects, subscribes to a session's update topic, publishes a SessionUpdate to it, unsubscribes, publishes again. */
    fun mqtt(): List<Pair<String, String>> {
        val steps = mutableListOf<Pair<String, String>>()
        fun step(call: String, answer: String) { steps += call to answer }
        val mqtt = MqttClient(app, Regions.EU_CENTRAL_1, "eu-central-1:00000000-0000-0000-0000-000000000001")
        val connected = Answers<String>()
        mqtt.connectToAWSIoT("kiosk-1", "example-ats.iot.eu-central-1.amazonaws.com") { connected.onSuccess("connected") }
        step("connectToAWSIoT", "${connected.await()}, isRunningSession=${mqtt.isRunningSession}")
        val topic = MqttSessionCfg.getUpdateTopicFromUUID("session-1")
        val updates = Answers<SessionUpdate>()
        mqtt.subscribe(topic, SessionUpdate::class.java, Consumer { updates.onSuccess(it) })
        mqtt.publish(topic, Gson().toJson(SessionUpdate.SESSION_FINISHED))
        step("subscribe + publish $topic", "received ${describe(updates.await())}")
        mqtt.unsubscribe(topic)
        mqtt.publish(topic, Gson().toJson(SessionUpdate(listOf("STATUS" to "CHARGING"))))
        Thread.sleep(200)
        step("unsubscribe + publish", "received ${updates.list.size - 1} more")
        return steps
    }
}
