/*
 * Hosts the client's main screen, a bottom tab bar that switches between the redemption, history
 * and profile fragments, and handles every way the user is sent back to the login screen.
 * initialize() registers the logout receiver, wires one redemption fragment to the shared
 * availabiltyBackend and headcount, asks for Bluetooth permissions and selects the first tab.
 * Check-in requests from that fragment go through makeAvailabilityBackend(), either to headcount
 * (manual check-in) or to availabiltyBackend. Logout can come from a broadcast, a
 * push-notification dialog or the logout dialog, and each path ends by starting LoginActivity and
 * finishing this activity.
 */
package com.fenmetix.client.activities

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenmetix.app.shop.sdk.model.TargetView
import com.fenmetix.client.AndroidKioskRedemption
import com.fenmetix.client.R
import com.fenmetix.client.fenmetixKiosk
import com.fenmetix.client.mainConfiguration
import com.fenmetix.client.isLoggedIn
import com.fenmetix.client.backend.AndroidHeadcountBackend
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomFragment
import com.fenmetix.client.custom.OldCustomDialog
import com.fenmetix.client.fcm.MyFirebaseMessagingService
import com.fenmetix.client.logic.Headcount
import com.fenmetix.client.model.InternalStorage
import com.fenmetix.client.ui.AndroidRedemptionView
import com.fenmetix.client.ui.CommonProfile
import com.fenmetix.client.ui.HistoryView
import com.fenmetix.client.ui.ProfileView
import com.fenmetix.client.ui.util.AndroidContactDetailsProvider
import com.fenmetix.client.utils.DialogClickListener
import com.fenmetix.core.internal.logic.FenmetixException
import com.fenmetix.core.internal.logic.GenericCallback
import com.fenmetix.shop.AccessFactory
import com.fenmetix.shop.database.LocalDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.launch

open class MainActivity : CommonMainActivity(), DialogClickListener {

    var lastFragment: Fragment? = null
    /**
     * Order of the tab selected last; compared with the new tab's order to choose the slide
     * direction.
     */
    private var previousTabBarPosition: Int = 0
    /**
     * Broadcasts with this action make logoutReceiver log out with an "Authentication Failed"
     * message; the receiver is not exported, so it only gets broadcasts from this app.
     */
    internal val logoutReceiverAction = "com.fenmetix.app.logout"

    /**
     * Looked up on first use, so the layout must already be set when initialize() first reaches
     * it.
     */
    private val tabBar by lazy {
        this.findViewById<BottomNavigationView>(R.id.navigation)
    }

    override fun initialize() {
        ContextCompat.registerReceiver(
            this,
            logoutReceiver,
            IntentFilter(logoutReceiverAction),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // One redemption fragment is created and reused for every switch to the shops tab, while
        // history and profile get a new instance each time.
        val redemptionFragment = AndroidRedemptionView()
        redemptionFragment.headcount = headcount
        // Stores the chosen resource id in availabiltyBackend, the same object that headcount
        // uses.
        redemptionFragment.registerManualCheckinResourceIdListener {
            availabiltyBackend.manualActivationResourceId = it
        }

        // logout() only launches a coroutine, so the rest of initialize still runs before the
        // switch to LoginActivity.
        if (targetView == TargetView.LOGIN) {
            logout()
        }

        redemptionFragment.redemptionHandler = AndroidKioskRedemption(this, makeAvailabilityBackend(redemptionFragment))

        requestBlePermission()

        tabBar.setOnNavigationItemSelectedListener { item ->
            var fragment: CustomFragment? = null
            when (item.itemId) {
                R.id.action_shops -> { fragment = redemptionFragment }
                R.id.action_activity -> { fragment = HistoryView() }
                R.id.action_profile -> { fragment = ProfileView() }
            }

            val currFragment = visibleFragment
            // Selecting the tab that is already shown swaps nothing and leaves
            // previousTabBarPosition unchanged.
            if (currFragment?.javaClass != fragment?.javaClass) {
                // Example: moving from order 0 to order 2 slides left, and going back from 2 to 0
                // slides right.
                if (previousTabBarPosition < item.order) {
                    setupFragmentContainer(fragment!!, CustomActivity.AnimationDirection.SLIDE_LEFT)
                } else if (previousTabBarPosition > item.order) {
                    setupFragmentContainer(fragment!!, CustomActivity.AnimationDirection.SLIDE_RIGHT)
                } else {
                    setupFragmentContainer(fragment!!, CustomActivity.AnimationDirection.NONE)
                }
                previousTabBarPosition = item.order
            }

            // Returning true lets the bar mark the item as selected.
            true
        }

        // Setting the selected id runs the listener above, which shows the redemption fragment
        // first.
        tabBar.selectedItemId = R.id.action_shops

        if (isLoggedIn()) {
            updateDeviceLanguage()
        }
    }

    /**
     * Below API 31 nothing is requested here, and no result reaches onRequestPermissionsResult.
     */
    private fun requestBlePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(arrayOf(
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            ), PERMISSION_REQUEST_BLE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_BLE) {
            // An interrupted request delivers empty results
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showBlePermissionError()
            }
        }
    }

    private fun showBlePermissionError() {
        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlert)
        dialogBuilder.setTitle(getString(R.string.location_access_denied_title))
        dialogBuilder.setMessage(getString(R.string.location_access_denied_message))
        dialogBuilder.setPositiveButton(android.R.string.ok, null)
        // Any dismissal, including the OK button, opens this app's system settings page and closes
        // the activity.
        dialogBuilder.setOnDismissListener {
            // Android app settings
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            // Needed because the settings screen is started just before finishAndRemoveTask
            // removes this task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finishAndRemoveTask()
        }
        dialogBuilder.show()
    }

    /**
     * Manual check-in goes through headcount and sets a success or error background after the
     * callback; otherwise availabiltyBackend decides, and only a failure changes the background,
     * before the callback. serviceId is only used on the second path.
     */
    private fun makeAvailabilityBackend(redemptionFragment: AndroidRedemptionView) =
        object : AndroidKioskRedemption.AvailabilityBackend {
            override fun requestAvailability(
                serviceId: Int,
                callback: AndroidKioskRedemption.AvailabilityBackend.AvailabiltyCallback
            ) {
                if (redemptionFragment.isManualCheckIn) {
                    headcount.tryIncreaseCounterNoContactDetails(object: Headcount.ResultCallback {
                        override fun onResult(result: Boolean) {
                            callback.onResult(result)
                            if (result) {
                                redemptionFragment.setSuccessBackground()
                            } else {
                                redemptionFragment.setErrorBackground()
                            }
                        }
                    })
                } else {
                    // The lifecycle scope is cancelled when the activity is destroyed, and then
                    // the callback may never fire.
                    lifecycleScope.launch {
                        val result = availabiltyBackend.requestIncrease(serviceId)
                        if (result) {
                            callback.onResult(true)
                        } else {
                            redemptionFragment.setErrorBackground()
                            callback.onResult(false)
                        }
                    }
                }
            }
        }

    override fun onBackPressed() {
        val currFragment = visibleFragment
        // From the redemption or profile screen, Back closes the activity instead of popping the
        // fragment stack.
        if (currFragment is AndroidRedemptionView || currFragment is CommonProfile) {
            finish()
        } else {
            super.onBackPressed()
            // This assumes that, after the pop, the fragment list is not empty and its last entry
            // is a CustomFragment.
            visibleFragment = supportFragmentManager.fragments.last() as CustomFragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Balances the registration in initialize().
        unregisterReceiver(logoutReceiver)
    }

    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logout("Authentication Failed")
        }
    }

    /**
     * Unlike logout(), this keeps the stored username and local database and passes msg on to
     * LoginActivity.
     */
    private fun logout(msg: String) {
        lifecycleScope.launch {
            logoutKioskAndCognito()

            applicationContext.run {
                startNextActivityAndSendMsg(
                    applicationContext,
                    LoginActivity::class.java, msg
                )
            }

            finish()
        }
    }

    /**
     * The kiosk logout reports only through its callback, and errors are just logged, so the later
     * sign-out steps run without waiting for its result.
     */
    private suspend fun logoutKioskAndCognito() {
        fenmetixKiosk.cancelRedemptionHandler()
        hideProgressDialog()
        fenmetixKiosk
            .logout(object : GenericCallback {
                override fun onSuccess() {}
                override fun onError(e: FenmetixException) {
                    Log.e("Logout ERROR", e.toString())
                }
            })

        mainConfiguration.api.logout()
        val loginManager = mainConfiguration.loginManager
        loginManager.logout()

        // Skipped when getInstance returns null.
        AccessFactory.getInstance(applicationContext)?.signOut()
    }

    fun logout() {
        lifecycleScope.launch {
            logoutKioskAndCognito()

            InternalStorage.delete(applicationContext, resources.getString(R.string.file_username))

            // The coroutine already runs on the main thread, so the database is cleared right
            // away, before LoginActivity starts.
            runOnUiThread {
                localDatabase.clearDatabase()
            }
            applicationContext.run {
                startNextActivity(
                    applicationContext,
                    LoginActivity::class.java
                )
            }

            finish()
        }


    }

    /**
     * The logout dialog path signs out through AccessFactory and the kiosk only; it does not call
     * logoutKioskAndCognito or clear stored data.
     */
    override fun dialogConfirm(dialog: OldCustomDialog, layout: Int) {
        super.dialogConfirm(dialog, layout)
        //logout dialog
        if (layout == resources.getInteger(R.integer.dialog_logout)) {
            AccessFactory.getInstance(applicationContext)?.signOut()

            fenmetixKiosk.logout(object : GenericCallback {
                override fun onSuccess() {}
                override fun onError(e: FenmetixException) {
                    Log.e("Logout ERROR", e.toString())
                }
            })

            dialog.dismiss()

            applicationContext.run {
                startNextActivity(
                    applicationContext,
                    LoginActivity::class.java
                )
            }

            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Push messages are only shown while the activity is in the foreground; onPause removes
        // this registration.
        ContextCompat.registerReceiver(
            this,
            myNotificationReceiver,
            IntentFilter(MyFirebaseMessagingService.INTENT_FILTER),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onPause() {
        super.onPause()
        // Called before the receiver registered in onResume is removed.
        storeCurrentActivityName()
        unregisterReceiver(myNotificationReceiver)
    }

    private val myNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val title = intent?.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_TITLE)
            val body = intent?.getStringExtra(MyFirebaseMessagingService.INTENT_EXTRA_MSG)
            // A message with no title shows nothing, and a null body gives a dialog with only a
            // title; pressing OK runs the full logout().
            if (title != null) {
                AlertDialog.Builder(contxt, R.style.default_dialog_style)
                    .setMessage(body)
                    .setTitle(title)
                    .setPositiveButton(R.string.alert_action_ok) { dialog, id ->
                        // User clicked OK button
                        logout()
                        dialog.dismiss()
                    }.show()
            }
        }
    }

    /**
     * A single instance, first created when initialize() reads headcount, is shared by headcount,
     * the manual check-in listener and the non-manual check-in path.
     */
    private val availabiltyBackend by lazy { AndroidHeadcountBackend(shopClientAsync) }
    private val headcount by lazy {
        Headcount(
            availabiltyBackend,
            AndroidContactDetailsProvider(this)
        )
    }

    /**
     * Created on first access, such as the database clearing in logout().
     */
    val localDatabase by lazy {
        LocalDatabase(this)
    }

    companion object {
        /**
         * Request code that links requestBlePermission() to onRequestPermissionsResult().
         */
        private const val PERMISSION_REQUEST_BLE = 2
    }
}
