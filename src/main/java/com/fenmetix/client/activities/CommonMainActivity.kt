/*
 * Base activity for the main screens. On creation it subscribes to the system event queue and, on
 * an update-required event, shows a blocking dialog offering the store page or quitting. It keeps
 * a shared foreground flag in step with onResume and onPause. It validates the password-change
 * dialog and runs loginManager.changePassword in a coroutine. It routes runtime permission results
 * through EasyPermissions into the application's Permissions object as a BLE result.
 */
package com.fenmetix.client.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.lifecycle.lifecycleScope
import com.fenmetix.client.FenmetixApplication
import com.fenmetix.client.Permissions
import com.fenmetix.client.R
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.OldCustomDialog
import com.fenmetix.client.mainConfiguration
import com.fenmetix.client.utils.DialogClickListener
import com.fenmetix.kmm.apps.component.authentication.ChangePasswordResult
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.authentication.MessageKeyFail
import com.fenmetix.kmm.apps.component.authentication.model.Password
import com.fenmetix.kmm.apps.platform.Permission
import com.fenmetix.kmm.apps.utils.event.SystemEvent
import com.fenmetix.utils.logging.getLogger
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions
import kotlin.system.exitProcess

abstract class CommonMainActivity : CustomActivity(), DialogClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Resolved lazily on first access, so the application cast happens only once the permission
     * callbacks need it.
     */
    val permissions: Permissions by lazy {
        (application as FenmetixApplication).permissions
    }

    companion object {
        private val LOG = getLogger(CustomActivity::class.java)
        /**
         * Shared by every instance of every subclass, so it reflects the most recent resume or
         * pause of any of them.
         */
        var isActive :Boolean = false
    }

    /**
     * Sets up the screen once its layout is in place; MainActivity_ calls it after setContentView.
     */
    abstract fun initialize()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A listener is registered for each created instance; only APP_UPDATE_REQUIRED is acted on
        // and other events are ignored.
        mainConfiguration.systemEventQueue.onEvent { event ->
            if (event == SystemEvent.APP_UPDATE_REQUIRED) {
                openAppUpdateRequiredDialog()
            }
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it; the user must pick
     * the store or quit.
     */
    private fun openAppUpdateRequiredDialog() {
        AlertDialog.Builder(this, R.style.CustomAlert)
            .setTitle(R.string.app_update_require_title)
            .setMessage(R.string.app_update_require_title)
            .setNegativeButton("Play Store"){ dialog, id ->
                // Open Play Store in case app update is available
                try {
                    // The market scheme is served by an installed store app; if no activity can
                    // handle it, ActivityNotFoundException triggers the web URL below instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            .setPositiveButton(R.string.button_quit){ dialog, id ->
                // Quit App
                finishAffinity()
                // finishAffinity closes this task's activities first, then exitProcess(0) ends the
                // process itself.
                exitProcess(0)
            }
            .setCancelable(false)
            .show()
    }

    override fun onResume() {
        LOG.entering()
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        isActive = false
        super.onPause()
    }


    /**
     * Acts only when the dialog's layout id equals the dialog_pw_change integer resource;
     * confirmations from any other layout are ignored.
     */
    override fun dialogConfirm(customDialog: OldCustomDialog, layout: Int) {
        LOG.entering(resources.getInteger(R.integer.dialog_pw_change))
        if (layout == resources.getInteger(R.integer.dialog_pw_change)) {
            val editTextOld = customDialog.findViewById<TextView>(R.id.editText1)
            val editTextNew = customDialog.findViewById<TextView>(R.id.editText2)
            val editTextRepeat = customDialog.findViewById<TextView>(R.id.editText3)
            val oldPassword = editTextOld.text.toString()
            val newPassword = editTextNew.text.toString()
            val newPasswordRepeat = editTextRepeat.text.toString()
            // All three fields must be non-empty; otherwise the else branch shows a fill-fields
            // toast and nothing is sent.
            if (oldPassword.isNotEmpty() && newPassword.isNotEmpty() && newPasswordRepeat.isNotEmpty()) {

                val minPasswordLength = resources.getInteger(R.integer.min_password_length)
                // With a minimum of 8, a new password "abc123" (length 6) shows the
                // invalid-password toast and returns, leaving the dialog open for correction.
                if (newPassword.length < minPasswordLength) {
                    val passwordIsToShort = resources.getString(R.string.alert_error_message_invalid_password)
                    Toast.makeText(this, passwordIsToShort, LENGTH_SHORT).show()
                    return
                }
                // The dialog itself decides equality of the new and repeated entries; a mismatch
                // toasts and returns without a network call.
                if (!customDialog.passwordsEqual()) {
                    Toast.makeText(this, getString(R.string.alert_error_pw_do_not_match), LENGTH_SHORT).show()
                    return
                }
                // Pw change call
                lifecycleScope.launch {
                    val result = mainConfiguration.loginManager.changePassword(
                        Password(oldPassword),
                        Password(newPassword),
                    )
                    // Success shows a toast, a CommonResult.Fail shows its localized message under
                    // the error title, and WrongPassword shows a fixed message.
                    when (result) {
                        CommonResult.Success -> {
                            Toast.makeText(
                                this@CommonMainActivity,
                                getString(R.string.activity_changing_password_success),
                                LENGTH_SHORT
                            ).show()

                        }

                        is CommonResult.Fail -> {
                            showAlert(result, getString(R.string.change_password_error_title))
                        }

                        is ChangePasswordResult.Fail.WrongPassword -> {
                            showAlert(getString(R.string.activity_error_changing_password))
                        }
                    }
                    // The dialog is dismissed after every handled outcome, failures included, so a
                    // retry means reopening it.
                    customDialog.dismiss()
                }

            } else
                Toast.makeText(
                    this,
                    getString(R.string.alert_message_login_fill_fields),
                    LENGTH_SHORT
                ).show()
        }
    }


    /**
     * Localizes the failure's message through mainConfiguration.utils and picks the titled or
     * untitled overload depending on whether a title was passed.
     */
    fun showAlert(messageKeyFail: MessageKeyFail, title: String? = null) {
        if (title != null)
            showAlert(title, messageKeyFail.message.localize(mainConfiguration.utils))
        else
            showAlert(messageKeyFail.message.localize(mainConfiguration.utils))
    }

    fun showAlert(message: String) {
        AlertDialog.Builder(this, R.style.CustomAlert)
            .setMessage(message)
            .setPositiveButton(R.string.alert_action_ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun showAlert(title: String, message: String) {
        AlertDialog.Builder(this, R.style.CustomAlert)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.alert_action_ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    protected fun updateDeviceLanguage() {
        mainConfiguration.nativeConfigService.updateLanguage()
    }

    /**
     * The base call runs first; EasyPermissions then calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LOG.debug(requestCode)
        LOG.debug(grantResults)

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Any grant is recorded as the BLE result, whatever the requestCode or permission list.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        LOG.debug("BLE granted")
        permissions.setBlePermissionResult(Permission.Result.GRANTED)
    }

    /**
     * Likewise any denial marks the BLE result as DENIED.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        LOG.debug("BLE denied")
        permissions.setBlePermissionResult(Permission.Result.DENIED)
    }
}
