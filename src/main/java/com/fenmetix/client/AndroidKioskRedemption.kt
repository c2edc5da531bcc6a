/*
 * Runs the phone side of a kiosk redemption. When the core hands over an entitlements offer, it
 * asks the kiosk for a user name; when the reply arrives, it shows a dialog listing the offered
 * entitlements to choose from. Confirming either redeems every selected entitlement, or, when any
 * offered entitlement carries the area-availability property, restricts the choice to one and
 * first asks the AvailabilityBackend whether its service is available. The offer, holder list and
 * dialog live in fields across callbacks, so receivedEntitlements must run before receivedMessage.
 * The after and onError methods close the dialogs and report the outcome to the user.
 */
package com.fenmetix.client

import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fenmetix.app.shop.sdk.model.EntitlementProperties
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomAlertDialog
import com.fenmetix.client.custom.CustomProgressDialog
import com.fenmetix.client.ui.EntitlementHolder
import com.fenmetix.client.ui.adapter.EntitlementArrayAdapterWithIcon
import com.fenmetix.core.internal.CoreError
import com.fenmetix.core.internal.ErrorCategory
import com.fenmetix.core.internal.logic.RedemptionResult
import com.fenmetix.core.internal.logic.RedemptionStatus
import com.fenmetix.core.internal.logic.kiosk.EntitlementsOffer
import com.fenmetix.core.internal.logic.kiosk.KioskRedemptionContinuation
import com.fenmetix.core.internal.logic.kiosk.KioskRedemptionHandler
import com.fenmetix.core.internal.logic.kiosk.RedeemAction
import com.fenmetix.core.sdk.common.model.Entitlement
import com.fenmetix.core.sdk.common.model.Message
import com.fenmetix.core.sdk.common.model.MessageResource
import com.fenmetix.utils.logging.getLogger

private val LOG = getLogger(AndroidKioskRedemption::class.java)

class AndroidKioskRedemption(
        private val activity: CustomActivity,
        private val backend: AvailabilityBackend
) : KioskRedemptionHandler {
    // Set only in receivedEntitlements; reading it earlier, in receivedMessage or
    // setAreaAvailabilty, throws UninitializedPropertyAccessException.
    private lateinit var entitlementsOffer: EntitlementsOffer
    // Recomputed for each dialog; when true the list behaves as single choice and confirmation
    // goes through the backend check.
    private var isAreaAvailabilty = false
    // Kept so after and showRedemptionFailedDialog can close the selection dialog later.
    private var redemptionDialog: AlertDialog? = null
    // Each holder pairs an offered entitlement with a mutable isSelected flag; the adapter shows
    // these same objects, so flag changes appear after notifyDataSetChanged.
    private var entitlementHolderList = listOf<EntitlementHolder>()

    // Answers come through the callback rather than a return value; onResult(false) cancels the
    // redemption.
    interface AvailabilityBackend {
        fun requestAvailability(serviceId: Int, callback: AvailabiltyCallback)

        interface AvailabiltyCallback {
            fun onResult(isAvailable: Boolean)
        }
    }

    override fun receivedEntitlements(
            offer: EntitlementsOffer,
            receivedEntitlementsContinuation: KioskRedemptionContinuation.ReceivedEntitlementsContinuation
    ) {
        // Stored for receivedMessage, which builds the choice dialog from it once the kiosk
        // replies.
        this.entitlementsOffer = offer

        LOG.info("receivedEntitlements: " + entitlementsOffer.offeredEntitlements?.size)

        // Request the user name
        receivedEntitlementsContinuation.sendMessage(MessageResource("GET_USERNAME".toByteArray(), 4000))
    }

    override fun receivedMessage(
            message: Message,
            receivedMessageContinuation: KioskRedemptionContinuation.ReceivedMessageContinuation
    ) {
        // The message bytes are decoded with the platform default charset; the same text prefixes
        // the dialog title.
        LOG.info("receivedMessage: " + String(message.value.toArray()))

        // Building dialogs and adapters touches views, so all of it is posted to the UI thread.
        activity.runOnUiThread {
            val entitlements = entitlementsOffer.offeredEntitlements
            entitlementHolderList = entitlements.map { EntitlementHolder(it) }
            // Must run before the mode check below and before any click, since both read the flag.
            setAreaAvailabilty()
            val adapter = EntitlementArrayAdapterWithIcon(activity, entitlementHolderList)

            val alert = AlertDialog.Builder(activity, R.style.CustomAlert)
                    .setTitle(String(message.value.toArray()) + activity.getString(R.string.redemption_view_redeem_message))
                    .setAdapter(adapter, null)
                    .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                        if (isAreaAvailabilty) {
                            // Only the first selected holder is used; with nothing selected the
                            // button just dismisses the dialog.
                            val entitlement = getSelectedEntitlement()
                            if (entitlement != null) {
                                redeemWithAvailability(entitlement, receivedMessageContinuation)
                            }
                        } else {
                            redeem(getSelectedEntitlements(), receivedMessageContinuation)
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.alert_action_cancel) { dialog, _ ->
                        receivedMessageContinuation.cancel()
                        dialog.dismiss()
                    }.create()

            // Clears every holder except index 0, leaving index 0 as it was. Example: selected
            // flags [true, true, false] become [true, false, false]; [false, true] becomes [false,
            // false].
            if (isAreaAvailabilty) {
                deselectAllButFirst()
            }
            // In single-choice mode the others are cleared first, then the clicked one toggles.
            // Example: [true, false], click index 1 gives [false, true]; clicking index 1 again
            // gives [false, false].
            alert.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                if (isAreaAvailabilty) deselectAllButIndex(position)
                toggleIndex(position)
                // OK stays enabled only while at least one holder is selected.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = entitlementHolderList.any { it.isSelected }
                adapter.notifyDataSetChanged()
            }

            // Not cancelable, so back or an outside touch cannot close the dialog; only OK or
            // Cancel close it.
            alert.setCancelable(false)
            alert.show()

            redemptionDialog = alert

            // Closes whatever progress dialog the activity is holding at this point.
            activity.progressDialog?.dismiss()
        }

    }

    // Used in multi-choice mode; keeps the list order.
    private fun getSelectedEntitlements() = entitlementHolderList.filter { it.isSelected }.map { it.entitlement }

    private fun getSelectedEntitlement() = entitlementHolderList.find { it.isSelected }?.entitlement

    private fun toggleIndex(index: Int) {
        entitlementHolderList[index].isSelected = !entitlementHolderList[index].isSelected
    }

    private fun deselectAllButIndex(selected: Int) {
        // filterIndexed builds a new list, but it holds the same holder objects, so their flags
        // change in entitlementHolderList too.
        entitlementHolderList.filterIndexed { i, _ -> i !=  selected}
                .forEach {
                    it.isSelected = false
                }
    }

    private fun deselectAllButFirst() {
        entitlementHolderList.filterIndexed { i, _ -> i != 0}
                .forEach {
                    it.isSelected = false
                }
    }

    private fun setAreaAvailabilty() {
        // True if at least one offered entitlement's properties contain the area-availability key;
        // its value is not read.
        isAreaAvailabilty = entitlementsOffer.offeredEntitlements
                .any { e -> e.properties.containsKey(EntitlementProperties.AREA_AVAILABILITY.key()) }
    }

    private fun redeem(entitlements: List<Entitlement>, receivedMessageContinuation: KioskRedemptionContinuation.ReceivedMessageContinuation) {
        // Stored on the activity so after and onError can cancel it; the lambda cancels the
        // continuation when the dialog reports cancellation.
        activity.progressDialog = CustomProgressDialog(activity, activity.getString(R.string.redemption_view_redeem_voucher), true) { _, _ ->
            receivedMessageContinuation.cancel()
        }
        activity.progressDialog?.show()

        LOG.info("redeemEntitlements: " + entitlements.size)
        // Each entitlement becomes its own entry with a null second argument.
        receivedMessageContinuation.redeem(RedeemAction(entitlements.map { RedeemAction.RedeemActionEntry(it, null) }))
    }

    private fun redeemWithAvailability(
            entitlement: Entitlement,
            receivedMessageContinuation: KioskRedemptionContinuation.ReceivedMessageContinuation
    ) {
        backend.requestAvailability(entitlement.serviceId, object: AvailabilityBackend.AvailabiltyCallback {
            override fun onResult(isAvailable: Boolean) {
                // A false answer cancels the continuation.
                if (isAvailable) { redeem(listOf(entitlement), receivedMessageContinuation) }
                else receivedMessageContinuation.cancel()
            }
        })
    }

    override fun after(redemptionResult: RedemptionResult) {
        LOG.info("after: " + redemptionResult.status)

        // These two run on the calling thread, before the status handling is posted to the UI
        // thread.
        activity.progressDialog?.cancel()
        redemptionDialog?.dismiss()

        activity.runOnUiThread {
            // Each status is tested on its own; any status not listed here shows nothing.
            if (redemptionResult.status == RedemptionStatus.SUCCESS) {
                LOG.info(activity.getString(R.string.redemption_view_redemption_successful))
                Toast.makeText(
                        activity,
                        activity.getString(R.string.redemption_view_redemption_successful),
                        Toast.LENGTH_LONG
                ).show()
            }

            if (redemptionResult.status == RedemptionStatus.NO_ENTITLEMENTS_AVAILABLE) {
                LOG.error(activity.getString(R.string.redemption_view_no_entitlements_available))
                CustomAlertDialog(
                        activity,
                        activity.getString(R.string.redemption_view_no_entitlements_available)
                ).show()
            }

            if (redemptionResult.status == RedemptionStatus.DISCONNECTED) {
                LOG.error(activity.getString(R.string.redemption_view_disconnect))
                CustomAlertDialog(
                        activity,
                        activity.getString(R.string.redemption_view_disconnect)
                ).show()
            }

            if (redemptionResult.status == RedemptionStatus.TIMEOUT) {
                LOG.error(activity.getString(R.string.voucher_redemption_timeout_message))
                CustomAlertDialog(
                        activity,
                        activity.getString(R.string.voucher_redemption_timeout_message)
                ).show()
            }

            if (redemptionResult.status == RedemptionStatus.FAIL) {
                LOG.error(activity.getString(R.string.redemption_view_connection_error))
                CustomAlertDialog(
                        activity,
                        activity.getString(R.string.redemption_view_connection_error)
                ).show()
            }

            // A kiosk-side cancel is only logged, with no dialog for the user.
            if (redemptionResult.status == RedemptionStatus.CANCELED_BY_KIOSK) {
                LOG.error("Connection was cancelled by Kiosk device!")
            }
        }

    }

    override fun onError(e: CoreError) {
        LOG.error(e.message)
        activity.progressDialog?.cancel()
        // Logs out on code 403, or on a DEVICE_ERROR with code 200, and only when the activity is
        // a MainActivity; the failure dialog follows either way.
        if (e.errorCode == 403 || (e.category == ErrorCategory.DEVICE_ERROR && e.errorCode == 200)) {
            (activity as? MainActivity)?.logout()
        }
        showRedemptionFailedDialog()
    }

    private fun showRedemptionFailedDialog() {
        activity.runOnUiThread {
            LOG.error("Redemption failed")
            CustomAlertDialog(activity, activity.getString(R.string.redemption_view_redemption_failed)).show()

            // A local copy of the mutable property lets the null check smart-cast it.
            val redemptionDialog = redemptionDialog
            // Close the redemption dialog if it is still open
            if (redemptionDialog != null && redemptionDialog.isShowing) {
                redemptionDialog.cancel()
            }

        }
    }
}
