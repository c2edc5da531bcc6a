/*
 * Login screen. When already logged in, it forwards to MainActivity_ and finishes. Otherwise it
 * inflates the login layout, shows KioskLoginView without animation and listens for
 * update-required events to show a blocking store-or-quit dialog. Back navigation finishes from
 * the login fragment and otherwise pops back and re-syncs the visible fragment.
 */
package com.fenmetix.client.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.fenmetix.client.R
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomFragment
import com.fenmetix.client.mainConfiguration
import com.fenmetix.client.isLoggedIn
import com.fenmetix.client.ui.KioskLoginView
import com.fenmetix.kmm.apps.utils.event.SystemEvent
import kotlin.system.exitProcess

class LoginActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed after super.onCreate so the splash screen covers the logged-in check and
        // possible redirect.
        installSplashScreen()
        if (isLoggedIn()) {
            startNextActivity(applicationContext, MainActivity_::class.java)
            // Finishing here keeps the login screen out of the back stack once the user is
            // forwarded.
            finish()
        } else {
            setContentView(R.layout.activity_login)
            setupFragmentContainer(KioskLoginView(), AnimationDirection.NONE)
            // The listener is registered only on the not-logged-in path, since the other path
            // finishes immediately.
            mainConfiguration.systemEventQueue.onEvent { event ->
                if (event == SystemEvent.APP_UPDATE_REQUIRED) {
                    openAppUpdateRequiredDialog()
                }
            }
        }
    }

    private fun openAppUpdateRequiredDialog() {
        AlertDialog.Builder(this, R.style.CustomAlert)
            .setTitle(R.string.app_update_require_title)
            .setMessage(R.string.app_update_require_title)
            .setNegativeButton("Play Store") { dialog, id ->
                // Open Play Store in case app update is available
                try {
                    // Tries the store app first and falls back to the web store page when no
                    // activity handles the market scheme.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            .setPositiveButton(R.string.button_quit) { dialog, id ->
                // Quit App
                finishAffinity()
                exitProcess(0)
            }
            .setCancelable(false)
            .show()

    }

    override fun onBackPressed() {
        // On the root login fragment, back closes the activity instead of popping a fragment.
        if (visibleFragment is KioskLoginView) {
            finish()
        } else {
            super.onBackPressed()
            // After the base class pops the back stack, the fragment at the end of the manager's
            // list becomes visibleFragment again.
            visibleFragment = supportFragmentManager.fragments.last() as CustomFragment
        }
    }

    override fun onStop() {
        super.onStop()
        // Any progress dialog still showing is closed when the screen stops; the safe call covers
        // the case where none exists.
        progressDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // The screen's name is stored on every pause via the base class.
        storeCurrentActivityName()
    }
}
