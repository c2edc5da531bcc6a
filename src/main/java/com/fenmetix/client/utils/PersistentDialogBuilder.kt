/*
 * Builds CustomAlert-styled dialogs whose positive button closes the dialog only when a supplied
 * check returns true. Without that button, the check defaults to true.
 */
package com.fenmetix.client.utils

import android.app.AlertDialog
import android.content.Context
import com.fenmetix.client.R

class PersistentDialogBuilder(context: Context): AlertDialog.Builder(context, R.style.CustomAlert) {

    private var isDismiss = { true }

    fun setPersistentPositiveButton(label: String, isDismiss: () -> Boolean) {
        setPositiveButton(label, null)
        this.isDismiss = isDismiss
    }

    override fun create(): AlertDialog {
        val alertDialog = super.create()
        alertDialog.setOnShowListener {
            // The button exists only once the dialog is shown, so the listener that gates
            // dismissal is attached here.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if(isDismiss()) {
                    alertDialog.dismiss()
                }
            }
        }
        return alertDialog
    }

}
