package com.fenmetix.client

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.ActionMenuView
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.view.menu.MenuBuilder
import com.fenmetix.client.activities.LoginActivity
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.activities.MainActivity_
import com.fenmetix.client.model.InternalStorage
import com.fenmetix.client.ui.CommonHistoryView
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.TicketState
import com.fenmetix.kmm.system.messages.backend.ShopAppServerError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The history and profile tabs, logout, forced logout and update, the BLE permission. */
class KioskTabsTest : KioskHost() {
    /**
     * A dialog counts only if it is showing, cannot be cancelled and has exactly "Update required"
     * as its message, so ordinary alerts do not match.
     */
    private fun updateDialogShown() = ShadowDialog.getShownDialogs()
        .any { it.isShowing && !shadowOf(it).isCancelable && it.findViewById<TextView>(android.R.id.message)?.text == "Update required" }

    /**
     * Counts the items the adapter holds, which includes rows that have not been laid out.
     */
    private fun rows() = (find("cardList") as RecyclerView).adapter!!.itemCount

    @Test
    fun historyPagesOfTenRefreshFilterAndSearch() {
        signIn()
        run("click action_activity")
        assertTrue(screen(), screen().contains("#tv_noData: No entries yet."))
        (1..13).forEach {
            // Makes thirteen entries a minute apart. Entries 12 and 13 are REFUNDED and the rest
            // are OBTAINED, and entry 13, "Season ticket", has the newest timestamp.
            backend.recordRedemption(USER, HistoryDTO(productName = if (it == 13) "Season ticket" else "Day pass $it",
                state = if (it > 11) TicketState.REFUNDED else TicketState.OBTAINED, timestamp = 1_700_000_000_000 + it * 60_000L))
        }
        (activity as MainActivity).visibleFragment.let { it as CommonHistoryView }.onRefresh()
        settle()
        // The first page holds ten of the thirteen entries.
        assertEquals(10, rows())
        // The entry with the newest timestamp is on the first page.
        assertTrue(screen(), screen().contains("#tv_product_name: Season ticket"))
        (find("cardList") as RecyclerView).scrollToPosition(9)
        settle()
        // Scrolling to the tenth row loads the remaining three.
        assertEquals(13, rows())
        val menu = (find("history_view_am_category") as ActionMenuView).menu as MenuBuilder
        // Choosing "Refunded" in the category menu leaves entries 12 and 13, so two rows remain.
        menu.performItemAction((0 until menu.size()).map(menu::getItem).first { it.title == "Refunded" }, 0)
        settle()
        assertEquals(2, rows())
        (find("history_view_sv_filter") as SearchView).setQuery("season", true)
        settle()
        // "season" matches "Season ticket" even though the case differs, so the search narrows the
        // two refunded rows to one.
        assertEquals(1, rows())
        (find("history_view_sv_filter") as SearchView).setQuery("no such product", true)
        settle()
        assertEquals(0, rows())
        // A filter with no match brings back the empty-list text.
        assertTrue(screen(), screen().contains("#tv_noData: No entries yet."))
    }

    @Test
    fun profileShowsTheUserChangesThePasswordAndOpensHelp() {
        signIn()
        run("click action_profile")
        assertTrue(screen(), screen().contains("#settings_username: $USER"))
        run("click settings_ll_change")
        run("click btn_confirm")
        // The empty-field check runs before any length or match check.
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast())
        listOf("type editText1 $PASSWORD", "type editText2 short1", "type editText3 short1", "click btn_confirm").forEach(::run)
        assertEquals("The password is too short.", ShadowToast.getTextOfLatestToast())
        listOf("type editText2 newSecret99", "type editText3 newSecret98", "click btn_confirm").forEach(::run)
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast())
        // editText2 still holds newSecret99 from the step before, so after this step only the
        // current password is wrong, and that gets past the local checks.
        listOf("type editText1 wrong-password", "type editText3 newSecret99", "click btn_confirm").forEach(::run)
        assertTrue(screen(), screen().contains("The password could not be changed."))
        // button1 dismisses the error dialog before the form is opened again with the right
        // current password.
        listOf("click button1", "click settings_ll_change", "type editText1 $PASSWORD", "type editText2 newSecret99", "type editText3 newSecret99", "click btn_confirm").forEach(::run)
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast())
        run("click settings_ll_help")
        find("contact_ll_1").performClick()
        // nextStartedActivity takes the intent off the queue, so the next read returns the privacy
        // link's intent.
        assertEquals("https://www.fenmetix.com/contact-2/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        find("contact_ll_2").performClick()
        assertEquals("https://www.fenmetix.com/privacy-policy/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun logoutSignsOutEverywhereAndClearsTheStoredData() {
        signIn()
        // Writes a "username" file so the check after logout can show that logout deletes it.
        InternalStorage.write(activity, USER, "username")
        listOf("click action_profile", "click settings_bt_logout", "click button1").forEach(::run)
        assertTrue(activity is LoginActivity)
        assertFalse(activity.fileList().contains("username"))
        // After logout, a relaunch no longer goes to the main screen.
        startApp()
        assertTrue(activity is LoginActivity)
        listOf("type login_et_email $USER", "type login_et_password $PASSWORD", "click login_bt_login").forEach(::run)
        // The screen after signing in again has no "In use" text.
        assertFalse(screen(), screen().contains("In use"))
    }

    @Test
    fun forcedLogoutByBroadcastOrByA403EndsAtTheLoginScreen() {
        signIn()
        // This broadcast action alone is enough to bring the app back to the login screen.
        activity.sendBroadcast(Intent("com.fenmetix.app.logout"))
        settle()
        assertTrue(activity is LoginActivity)
        signIn()
        assertTrue(screen(), activity is MainActivity_)
        // Only the next backend call is refused. Opening the history tab makes that call, and the
        // 403 ends the sign-in, so the relaunch below lands on the login screen.
        backend.refuseNextCall(403, ShopAppServerError.UNKNOWN_USER)
        run("click action_activity")
        startApp()
        assertTrue(activity is LoginActivity)
    }

    @Test
    fun updateRequiredShowsTheBlockingDialogOnLoginAndMainScreens() {
        startApp()
        backend.refuseNextCall(400, ShopAppServerError.APP_UPDATE_REQUIRED)
        listOf("type login_et_email $USER", "type login_et_password $PASSWORD", "click login_bt_login").forEach(::run)
        assertTrue(updateDialogShown())
        // Clears the list of shown dialogs, so the next check sees only a dialog raised on the
        // main screen.
        ShadowDialog.reset()
        signIn()
        backend.refuseNextCall(400, ShopAppServerError.APP_UPDATE_REQUIRED)
        run("click action_activity")
        // The update dialog blocks the main screen without leaving it.
        assertTrue(activity is MainActivity_)
        assertTrue(updateDialogShown())
    }

    @Test
    fun refusedBlePermissionLeadsToTheAppSettings() {
        signIn()
        val request = shadowOf(activity).lastRequestedPermission
        // Signing in asks for both Bluetooth permissions in one request.
        assertEquals(listOf(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        settle()
        assertTrue(screen(), screen().contains("Permission denied"))
        find("button1").performClick()
        // Idling runs the work posted by the click, which starts the settings screen and finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertTrue(activity.isFinishing)
    }
}
