/*
 * Shows a ContactDetailsDialog and hands the ContactDetails the user submits to the caller's
 * onResult callback.
 */
package com.fenmetix.client.ui.util

import android.content.Context
import com.fenmetix.client.logic.ContactDetails
import com.fenmetix.client.logic.Headcount

class AndroidContactDetailsProvider(private val context: Context) : Headcount.ContactDetailsProvider {

    override fun query(onResult: (ContactDetails) -> Unit) = ContactDetailsDialog(context) {
        onResult(it)
    }.show()
}
