/*
 * Shows Android alert dialogs that let the forwarding logic ask the user yes/no questions and
 * report outcomes, turning each dialog into a suspend call with suspendCancellableCoroutine. The
 * two query methods suspend until a button is pressed or the dialog is dismissed, and return true
 * only for the positive button. The two notify methods show their dialog and resume at once. In
 * every method, cancelling the coroutine before it resumes dismisses the dialog.
 */
package com.fenmetix.client.ui.service

import android.app.AlertDialog
import android.content.Context
import com.fenmetix.client.R
import com.fenmetix.client.logic.ForwardService
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AndroidForwardService(
    private val context: Context,
) : ForwardService {

    /**
     * OK returns true, while Cancel, the back key or any other dismissal returns false.
     */
    override suspend fun queryInviteNonFenmetixUser(user: String): Boolean {
        return suspendCancellableCoroutine { coroutine ->
            val dialogBuilder = AlertDialog.Builder(context, R.style.default_dialog_style).apply {
                setTitle(R.string.alert_title_invite_non_user)
                setMessage(getMessage(user))
                setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                    dialog.dismiss()
                    // Dismissing first fires the dismiss listener, which finds the coroutine
                    // already resumed and so inactive.
                    coroutine.resume(true)
                }
                setNegativeButton(R.string.alert_action_cancel) { dialog, _ ->
                    dialog.dismiss()
                    coroutine.resume(false)
                }
                // Handles dismissal without a button press; the isActive check stops a second
                // resume, which would throw IllegalStateException, after a button press or a
                // cancellation.
                setOnDismissListener {
                    if (coroutine.isActive) {
                        coroutine.resume(false)
                    }
                }
            }
            val dialog = dialogBuilder.create()

            // This is registered before show, so a cancellation closes the dialog; the dismiss
            // listener then sees the cancelled coroutine as inactive and leaves it alone.
            coroutine.invokeOnCancellation {
                LOG.debug("query invite non fenmetix user canceled")
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    /**
     * Follows the same pattern as the invite query: Stop returns true, and Cancel or any dismissal
     * returns false.
     */
    override suspend fun queryCancelForwarding(): Boolean {
        return suspendCancellableCoroutine { coroutine ->
            val dialogBuilder = AlertDialog.Builder(context, R.style.default_dialog_style).apply {
                setTitle(R.string.alert_title_cancel_forwarding)
                setMessage(R.string.alert_message_cancel_forwarding)
                setPositiveButton(R.string.alert_action_stop) { dialog, _ ->
                    dialog.dismiss()
                    coroutine.resume(true)
                }
                setNegativeButton(R.string.alert_action_cancel) { dialog, _ ->
                    dialog.dismiss()
                    coroutine.resume(false)
                }
                setOnDismissListener {
                    if (coroutine.isActive) {
                        coroutine.resume(false)
                    }
                }
            }
            val dialog = dialogBuilder.create()

            coroutine.invokeOnCancellation {
                LOG.debug("query cancel forwarding canceled")
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    private fun getMessage(user: String): String {
        val string = context.getString(R.string.alert_message_invite_non_user)
        return string.replace("%@01", user)
    }

    override suspend fun notifyForward(receiver: String) {
        return suspendCancellableCoroutine { coroutine ->
            val dialogBuilder = AlertDialog.Builder(context, R.style.default_dialog_style).apply {
                setTitle(R.string.alert_title_forwarding_success)
                setMessage(R.string.alert_message_forwarding_success)
                // With a null listener, OK only closes the dialog and nothing is reported back.
                setPositiveButton(R.string.alert_action_ok, null)
            }
            val dialog = dialogBuilder.create()

            coroutine.invokeOnCancellation {
                LOG.debug("notify forward canceled")
                dialog.dismiss()
            }

            dialog.show()
            // Resumes right after show, so the caller carries on while the dialog is still open.
            coroutine.resume(Unit)
        }
    }

    override suspend fun notifyError(exception: Exception) {
        // The exception is only logged; the dialog text is fixed and does not include it.
        LOG.debug(exception)
        return suspendCancellableCoroutine { coroutine ->
            val dialogBuilder = AlertDialog.Builder(context, R.style.default_dialog_style).apply {
                setTitle(R.string.alert_title_forwarding_error)
                setMessage(R.string.alert_message_forwarding_error)
                setPositiveButton(R.string.alert_action_ok, null)
            }
            val dialog = dialogBuilder.create()

            coroutine.invokeOnCancellation {
                LOG.debug("notify error canceled")
                dialog.dismiss()
            }

            dialog.show()
            // Like notifyForward, this returns without waiting for the user to press OK.
            coroutine.resume(Unit)
        }
    }

}
