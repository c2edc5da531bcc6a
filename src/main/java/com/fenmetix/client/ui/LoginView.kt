/*
 * Provides a login screen fragment that checks the typed email and password, runs a phased login
 * through the configured login manager, and drives a two-step password reset through custom
 * dialogs. The buttons wired in onCreateView call onLogin or onForgotPassword. The reset dialogs
 * call back into dialogConfirm, which tells the request step from the manual-input step by the
 * dialog's layout integer. forgotPasswordUsername carries the typed name from the request step to
 * the confirm step. Failures surface through the showAlert overloads, and subclasses react to a
 * successful login by overriding loginSuccesful.
 */
package com.fenmetix.client.ui

import android.app.AlertDialog
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.fenmetix.client.R
import com.fenmetix.client.mainConfiguration
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomFragment
import com.fenmetix.client.custom.OldCustomDialog
import com.fenmetix.client.utils.DialogClickListener
import com.fenmetix.core.sdk.android.common.FenmetixLib
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.authentication.ConfirmForgotPasswordResult
import com.fenmetix.kmm.apps.component.authentication.ForgotPasswordResult
import com.fenmetix.kmm.apps.component.authentication.MessageKeyFail
import com.fenmetix.kmm.apps.component.authentication.PhasedLogin
import com.fenmetix.kmm.apps.component.authentication.model.Email
import com.fenmetix.kmm.apps.component.authentication.model.Password
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Open so subclasses can override loginSuccesful; the fragment passes itself as the
 * DialogClickListener of every OldCustomDialog it creates.
 */
open class LoginView : CustomFragment() , DialogClickListener {
    /**
     * Assigned in onCreateView, so reading these two fields before the view is created throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var etEmail: EditText
    protected lateinit var etPassword: EditText
    /**
     * Holds the most recently created reset dialog; each new dialog replaces the reference.
     */
    private var dialog: OldCustomDialog? = null
    /**
     * The cast runs on first access and throws if the host activity is not a CustomActivity;
     * requireActivity also throws when the fragment is detached.
     */
    protected val customActivity: CustomActivity by lazy { requireActivity() as CustomActivity }
    protected var fenmetixLib: FenmetixLib? = null

    /**
     * Null until the user enters a name in a reset dialog; it is read later when the recovery code
     * is confirmed.
     */
    private var forgotPasswordUsername: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutId = R.layout.login
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(layoutId, container, false)
        // Branded builds show the "powered by" hint
        if ("fenmetix".lowercase(Locale.US) != resources.getString(R.string.fenmetix)) {
            view.findViewById<LinearLayout>(R.id.login_powered_by).visibility = View.VISIBLE
        }
        this.etEmail = view.findViewById(R.id.login_et_email)
        this.etPassword = view.findViewById(R.id.login_et_password)
        val cbPasswordVisible = view.findViewById<CheckBox>(R.id.login_cb_password_visible)
        // A null transformation shows the password as plain text, and a new
        // PasswordTransformationMethod masks it again, following the checkbox state after each
        // click.
        cbPasswordVisible.setOnClickListener {
            if (cbPasswordVisible.isChecked) {
                etPassword.transformationMethod = null
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod()
            }
        }
        val tvForgetPw = view.findViewById<TextView>(R.id.login_tv_forget_pw)
        tvForgetPw.setClickable(true)
        tvForgetPw.setOnClickListener {
            onForgotPassword()
        }
        view.findViewById<Button>(R.id.login_bt_login).setOnClickListener {
            onLogin()
        }
        return view
    }

    /**
     * Invoked when a dialog's confirm action fires; layout is compared with the two dialog
     * integers, and any other value is ignored.
     */
    override fun dialogConfirm(customDialog: OldCustomDialog, layout: Int) {
        if (layout == resources.getInteger(R.integer.dialog_pw_reset)) {
            // The name is stored before the dialog closes so that resetPassword can send it with
            // the recovery code.
            val usernameOrEmail = customDialog.findViewById<EditText>(R.id.editText1).text.toString()
            forgotPasswordUsername = usernameOrEmail
            customDialog.dismiss()

            // The progress dialog opens here and closes inside the coroutine once forgotPassword
            // returns, whatever the result.
            customActivity.showOrUpdateProgressDialog(getString(R.string.activity_resetting_password))

            // forgotPassword is called from a coroutine bound to the fragment lifecycle, so the
            // request is cancelled if the fragment is destroyed.
            lifecycleScope.launch {
                val loginManager = customActivity.mainConfiguration.loginManager

                val email = Email(forgotPasswordUsername ?: "")
                val forgotPasswordResult: ForgotPasswordResult = loginManager.forgotPassword(email)
                customActivity.hideProgressDialog()
                // Branches are tested in order and the first match runs; a MessageKeyFail result
                // is shown through the localizing showAlert overload.
                when (forgotPasswordResult) {
                    is CommonResult.Fail -> showAlert(forgotPasswordResult)
                    ForgotPasswordResult.Fail.WrongEmail -> {
                        val failAlert = getString(R.string.activity_error_changing_password)
                        showAlert(failAlert)
                    }
                    // On success the manual-input dialog opens; confirming it re-enters
                    // dialogConfirm with the second layout and leads to resetPassword.
                    CommonResult.Success -> {
                        this@LoginView.dialog = OldCustomDialog(
                            customActivity,
                            resources.getInteger(R.integer.dialog_pw_reset_manual_input),
                            null,
                            this@LoginView
                        )
                    }
                    ForgotPasswordResult.Fail.UserNotConfirmed -> {
                        val failAlert = getString(R.string.activity_error_changing_password)
                        showAlert(failAlert)
                    }
                }
            }

            customDialog.dismiss()
        } else if (layout == resources.getInteger(R.integer.dialog_pw_reset_manual_input)) {
            resetPassword(customDialog)
        }
    }

    /**
     * Reads the code and the new password twice from the dialog, checks them, then confirms the
     * reset asynchronously.
     */
    private fun resetPassword(dialog: OldCustomDialog) {
        val textCode = dialog.findViewById<EditText>(R.id.editText1).text.toString()

        val textNewPassword = dialog.findViewById<EditText>(R.id.editText2).text.toString()
        val textNewPasswordVerify = dialog.findViewById<EditText>(R.id.editText3).text.toString()
        // Returns without dismissing, so the dialog stays open with its text and the user can
        // complete it.
        if (textCode.isEmpty() || textNewPassword.isEmpty() || textNewPasswordVerify.isEmpty()) {
            val alertMessage =
                this.resources.getString(R.string.alert_message_login_fill_fields)
            Toast.makeText(customActivity, alertMessage, Toast.LENGTH_SHORT).show()
            return
        }
        // Example: new "abc123" and verify "abc124" differ, so a mismatch toast appears and
        // nothing is sent.
        if (textNewPassword != textNewPasswordVerify) {
            val alertMessage = this.resources.getString(R.string.alert_error_pw_do_not_match)
            Toast.makeText(customActivity, alertMessage, Toast.LENGTH_SHORT).show()
            return
        }
        val recoveryCode = dialog.findViewById<EditText>(R.id.editText1).text.toString()

        // The confirm call runs in the lifecycle coroutine; the result is shown as an alert on
        // failure or as a long toast on success.
        lifecycleScope.launch {
            val loginManager = customActivity.mainConfiguration.loginManager

            // Uses the name from the last reset request, or the name typed before tapping
            // textView4. If neither is available, an empty email is sent.
            val email = Email(forgotPasswordUsername ?: "")
            val newPw = Password(textNewPassword)
            val forgotPasswordResult: ConfirmForgotPasswordResult = loginManager.confirmForgotPassword(
                email,
                recoveryCode,
                newPw
            )

            when (forgotPasswordResult) {
                is CommonResult.Fail -> showAlert(forgotPasswordResult)
                ConfirmForgotPasswordResult.Fail.WrongConfirmationCode -> {
                    val alertTitle = getString(R.string.alert_title_confirmation_code_error)
                    val alertMessage = getString(R.string.alert_message_confirmation_code_error)
                    showAlert(alertTitle, alertMessage)
                }

                CommonResult.Success -> {
                    Toast.makeText(customActivity, getString(R.string.alert_login_reset_password_success), Toast.LENGTH_LONG).show()
                }
            }
        }
        // Dismissed as soon as the coroutine is launched, so the result appears after the dialog
        // has closed.
        dialog.dismiss()
    }

    /**
     * Opens the reset request dialog pre-filled with the text currently in the email field.
     */
    private fun onForgotPassword() {
        val username = etEmail.text.toString()
        dialog = OldCustomDialog(
            customActivity, resources.getInteger(R.integer.dialog_pw_reset), username, this
        )
        // textView4 skips the request step and goes straight to entering a code and new password;
        // the safe call skips the wiring when the layout has no such view.
        val tv = dialog!!.findViewById<TextView>(R.id.textView4)
        tv?.setOnClickListener {
            forgotPasswordUsername = dialog?.findViewById<EditText>(R.id.editText1)?.text?.toString()?.ifEmpty { forgotPasswordUsername }
            dialog?.dismiss()
            dialog = OldCustomDialog(
                customActivity,
                resources.getInteger(R.integer.dialog_pw_reset_manual_input),
                null,
                this
            )
        }
    }

    /**
     * Checks run in order: empty password, password shorter than six characters, empty email; the
     * first failing check shows a toast and stops. Example: password "abc" fails the length check,
     * so the email is never examined.
     */
    private fun onLogin() {
        val email = etEmail.text.toString()
        val pw = etPassword.text.toString()

        if ((pw.isEmpty())) {
            Toast.makeText(
                customActivity.applicationContext,
                getString(R.string.login_view_pw_required),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Length counts characters, so "abcdef" with six passes.
        if (pw.length < 6) {
            Toast.makeText(
                customActivity.applicationContext,
                getString(R.string.alert_error_message_invalid_password),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if ((email.isEmpty())) {
            Toast.makeText(
                customActivity.applicationContext,
                getString(R.string.alert_error_message_invalid_email),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        login(email, pw)
    }

    /**
     * Collects the phase flow from the login manager; the Verify and LoggingIn phases update the
     * progress dialog text, and every result phase hides it before alerting or reporting success.
     */
    private fun login(mail: String, pw: String){

        lifecycleScope.launch {
            val activity = customActivity
            val loginManager = activity.mainConfiguration.loginManager

            // collect suspends until the flow completes; because it runs in lifecycleScope,
            // collection stops when the fragment is destroyed.
            loginManager.login(Email(mail), Password(pw)).collect { message: PhasedLogin.Phase ->
                when (message) {
                    PhasedLogin.Phase.Verify -> {
                        customActivity.showOrUpdateProgressDialog(getString(R.string.activity_verify_credentials))
                    }
                    PhasedLogin.Phase.LoggingIn -> {
                        customActivity.showOrUpdateProgressDialog(getString(R.string.activity_login_user))
                    }
                    PhasedLogin.Phase.Result.Fail.NoInternet -> {
                        customActivity.hideProgressDialog()
                        val failAlert = getString(R.string.error_service_not_available)
                        showAlert(failAlert)
                    }
                    PhasedLogin.Phase.Result.Fail.PasswordResetRequired -> {
                        customActivity.hideProgressDialog()
                        val failAlert = getString(R.string.error_service_not_available)
                        showAlert(failAlert)
                    }
                    PhasedLogin.Phase.Result.Fail.ServiceNotAvailable -> {
                        customActivity.hideProgressDialog()
                        val failAlert = getString(R.string.error_service_not_available)
                        showAlert(failAlert)
                    }
                    PhasedLogin.Phase.Result.Fail.UserNotConfirmed -> {
                        customActivity.hideProgressDialog()
                        val failAlert = getString(R.string.error_service_not_available)
                        showAlert(failAlert)
                    }
                    PhasedLogin.Phase.Result.Fail.UserOrPasswordWrong -> {
                        customActivity.hideProgressDialog()
                        val failAlert = getString(R.string.alert_error_title_invalid_password)
                        showAlert(failAlert)
                    }
                    // Only this branch calls the hook, always with an empty message.
                    PhasedLogin.Phase.Result.Success -> {
                        customActivity.hideProgressDialog()
                        loginSuccesful("")
                    }
                }
            }
        }
    }

    /**
     * Empty here; subclasses override it to decide what follows a successful login.
     */
    protected open fun loginSuccesful(msg: String){

    }

    /**
     * Public variant that shows both a title and a message; the OK button only dismisses the
     * dialog.
     */
    fun showAlert(title: String, message: String) {
        val watchAppDialog: AlertDialog.Builder =
            AlertDialog.Builder(customActivity, R.style.CustomAlert).setTitle(title)
                .setMessage(message).setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                    dialog.dismiss()
                }
        val allertDialog: AlertDialog = watchAppDialog.create()
        allertDialog.show()
    }

    /**
     * Variant with no title, used for the plain failure texts in this class.
     */
    private fun showAlert(message: String) {
        AlertDialog.Builder(customActivity, R.style.CustomAlert)
            .setMessage(message)
            .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The failure's message value is treated as a string resource name and passed through
     * localize.
     */
    private fun showAlert(messageKeyFail: MessageKeyFail) {
        val message = messageKeyFail.message.value
        showAlert(localize(message))
    }

    // Resolves a string resource by name, falling back to the key itself
    private fun localize(key: String): String {
        // The key is the default; it is replaced only when a resource of that name resolves.
        var message = key
        // getIdentifier returns 0 when no string resource has this name; when the fragment has no
        // context the chain yields null, so both cases fall through and the key is returned.
        // Example: key "error_x" with no matching resource is shown literally as "error_x".
        val strId = context?.resources?.getIdentifier(key,"string", context?.packageName)

        if (strId != null && strId != 0) {
            val maybeMessage = context?.getString(strId)
            if (maybeMessage != null) {
                message = maybeMessage
            }
        }
        return message
    }
}
