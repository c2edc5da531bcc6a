/*
 * Feeds push messages to the app's messaging service and checks how each kind is handled. deliver
 * hands key and value pairs to push and then settles, so any dialog, notification or broadcast is
 * in place before the assertions. Loud messages show a dialog while the app is in front and a
 * notification otherwise, logout messages show a dialog, silent messages send a broadcast, and a
 * new token goes to the backend.
 */
package com.fenmetix.client.fcm

import android.app.NotificationManager
import com.fenmetix.app.shop.sdk.model.TargetView
import com.fenmetix.client.KioskHost
import com.fenmetix.client.activities.LoginActivity
import com.fenmetix.client.activities.MainActivity_
import com.fenmetix.shop.AccessFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages as Firebase hands them to the service declared in the manifest. */
class PushMessagesTest : KioskHost() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun deliver(vararg data: Pair<String, String>) {
        push(*data)
        settle()
    }

    @Test
    fun loudMessageShowsTheDialogInFrontElseANotificationThatOpensItsTargetView() {
        signIn()
        // The title is a key that resolves to "Logged out". The %1$@ in the body takes the first
        // item of the JSON list in body_loc_args, giving "Card 42 added".
        deliver("type" to "loud", "title" to "terminal_was_logged_out_title", "body" to "Card %1\$@ added", "body_loc_args" to "[\"42\"]")
        assertTrue(screen(), screen().contains("== dialog") && screen().contains("Logged out") && screen().contains("Card 42 added"))
        // With the app sent home, the next loud message becomes a notification. "LOUD" in capitals
        // is handled like "loud".
        run("home")
        deliver("type" to "LOUD", "title" to "terminal_was_logged_out_title", "body" to "Card %1\$@ added", "body_loc_args" to "[\"7\"]", "target_view" to "WALLET")
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Logged out / Card 7 added", "${shadowOf(notification).contentTitle} / ${shadowOf(notification).contentText}")
        // Sending the notification's intent opens the main screen with the message's target view
        // as an extra.
        notification.contentIntent.send()
        settle()
        assertTrue(activity is MainActivity_)
        assertEquals(TargetView.WALLET, activity.intent.getSerializableExtra("target_view"))
    }

    @Test
    fun logoutMessageTellsTheTerminalWasLoggedOutAndEndsAtTheLoginScreen() {
        signIn()
        // A body of "LOGOUT" with no type field is enough to trigger the logout message.
        deliver("body" to "LOGOUT")
        assertTrue(screen(), screen().contains("This terminal has been logged out."))
        run("click button1")
        assertTrue(activity is LoginActivity)
    }

    @Test
    fun silentMessageSendsTheUpdateBroadcast() {
        // No sign-in is needed for a silent update message to send its broadcast.
        deliver("type" to "SILENT", "body" to "UPDATE_ENTITLEMENTS")
        assertEquals("com.fenmetix.app.update", shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun newTokenReachesTheBackend() {
        signIn()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("push-token-1")
        settle()
        assertEquals("push-token-1", backend.pushIdOf(USER))
        assertTrue(AccessFactory.getInstance(app) != null)
    }
}
