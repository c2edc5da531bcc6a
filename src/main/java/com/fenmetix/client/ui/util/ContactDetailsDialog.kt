/*
 * Shows a modal form that collects a name and a contact value and passes them on as
 * ContactDetails. The init block inflates the layout, sets it as the content view and connects the
 * check-in button to validation. The callback runs only when both fields are non-blank, and the
 * dialog then closes. A back press asks the user to confirm and then closes the form without
 * calling the callback. Every touch event is consumed.
 */
package com.fenmetix.client.ui.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenmetix.client.R
import com.fenmetix.client.logic.ContactDetails
import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

private val LOG: Logger = getLogger(ContactDetailsDialog::class.java)

class ContactDetailsDialog(
    context: Context,
    private val onCheckIn: (ContactDetails) -> Unit) : Dialog(context) {

    // Inflated without a parent view; init installs it as the dialog's content.
    private val view: View = layoutInflater.inflate(R.layout.dialog_checkin, null)
    private val tvName: TextView
    private val tvContact: TextView

    init {
        setContentView(view)
        window?.setBackgroundDrawableResource(R.color.transparent)
        view.findViewById<Button>(R.id.dialog_btn_checkin).setOnClickListener {
            onCheckInClicked()
        }
        tvName = view.findViewById(R.id.dialog_edit_name)
        tvContact = view.findViewById(R.id.dialog_edit_contact)
    }

    private fun onCheckInClicked() {
        val name = tvName.text.toString()
        // Validation stops at the first blank field, so at most one error shows per click. Input
        // made only of whitespace also counts as blank.
        if (name.isBlank()) {
            tvName.error = context.getString(R.string.field_blank_error)
            return
        }
        val contact = tvContact.text.toString()
        if (contact.isBlank()) {
            tvContact.error = context.getString(R.string.field_blank_error)
            return
        }
        // The callback runs before dismiss(), so the listener receives the details while the
        // dialog is still showing.
        onCheckIn.invoke(ContactDetails(name, contact))
        dismiss()
    }


    override fun onBackPressed() {
        AlertDialog.Builder(context, R.style.CustomAlert)
            .setMessage(R.string.contact_detail_leaving_error_message)
            .setPositiveButton(android.R.string.yes) { di, _ ->
                di.dismiss()
                // Closes the form itself as well as the confirmation, without invoking onCheckIn.
                this.dismiss()
            }
            .setNegativeButton(android.R.string.no) { di, _ ->
                di.dismiss()
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    // Every touch is reported as handled.
    override fun onTouchEvent(event: MotionEvent) = true
}
