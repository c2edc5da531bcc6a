/*
 * Shows a dialog listing mobile terminals and reports the user's choice through
 * onTerminalSelected. An empty list shows a warning and reports null straight away. Otherwise the
 * adapter holds the selection. Select reads it and asks for confirmation first when the terminal
 * is in use. Cancel reports null.
 */
package com.fenmetix.client.ui.mobileterminals.dialog

import android.app.AlertDialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenmetix.client.R
import com.fenmetix.client.databinding.DialogMobileTerminalsBinding
import com.fenmetix.client.ui.adapter.model.RecyclerViewModel
import com.fenmetix.client.ui.mobileterminals.adapter.MobileTerminalsAdapter
import com.fenmetix.client.utils.PersistentDialogBuilder
import com.fenmetix.kmm.system.messages.backend.MobileTerminal
import android.view.LayoutInflater

class MobileTerminalsDialog(val context: Context) {

    fun show(
        terminalsModelList: ArrayList<RecyclerViewModel<Any>>,
        onTerminalSelected: (MobileTerminal?) -> Unit
    ) {
        if (terminalsModelList.isEmpty()) {
            showNoTerminalWarningDialog()
            // The caller still gets a callback, with null, just as if the dialog had been
            // cancelled.
            onTerminalSelected(null)
            return
        }

        val binding = DialogMobileTerminalsBinding.inflate(LayoutInflater.from(context))
        val adapter = MobileTerminalsAdapter(terminalsModelList)
        binding.terminalsRecyclerView.adapter = adapter
        binding.terminalsRecyclerView.layoutManager = LinearLayoutManager(context)

        val builder = PersistentDialogBuilder(context)
        builder.setTitle(R.string.terminal_select_title)
        builder.setView(binding.root)
        builder.setNegativeButton(R.string.alert_action_cancel) { _, _ ->
            onTerminalSelected(null)
        }
        // With no selection, pressing Select reports nothing. An in-use terminal is reported only
        // after OK on the warning, and cancelling the warning reports nothing.
        builder.setPersistentPositiveButton(context.getString(R.string.alert_action_select)) {

            // A terminal already in use needs confirmation before it is taken over
            if (adapter.selectedMobileTerminal?.inUse == true) {
                showTerminalInUseWarningDialog {
                    // The selection is read again when the warning is confirmed, not captured when
                    // Select was pressed.
                    adapter.selectedMobileTerminal?.let { onTerminalSelected(it) }
                }
            } else {
                adapter.selectedMobileTerminal?.let { onTerminalSelected(it) }
            }

            true
        }
        builder.show()
    }

    /**
     * OK runs onWarningAgreed before dismissing; Cancel just closes the warning.
     */
    @Suppress("SameParameterValue")
    private fun showTerminalInUseWarningDialog(onWarningAgreed: () -> Unit) {
        AlertDialog.Builder(context, R.style.CustomAlert)
            .setTitle(R.string.terminal_in_use_warning_title)
            .setMessage(R.string.terminal_in_use_warning_message)
            .setNegativeButton(R.string.alert_action_cancel, null)
            .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                onWarningAgreed()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Informational only: OK closes it without further action.
     */
    private fun showNoTerminalWarningDialog() {
        AlertDialog.Builder(context, R.style.CustomAlert)
            .setTitle(R.string.terminal_no_mobile_terminal_available_title)
            .setMessage(R.string.terminal_no_mobile_terminal_available_message)
            .setPositiveButton(R.string.alert_action_ok, null)
            .show()
    }
}
