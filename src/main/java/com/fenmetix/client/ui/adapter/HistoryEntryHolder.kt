/*
 * Binds one purchase-history record into a card, on top of the shared binding done by the parent
 * holder. The constructor hides the invoice icon and the cancel button once, so no card built by
 * this holder shows them. bind lets the parent fill the common fields first, then shows the
 * client's phone, email and a localized purchase-state label, hiding each one when its value is
 * null or empty. The user container stays visible only when at least one of phone or email is
 * shown.
 */
package com.fenmetix.client.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.TicketState

class HistoryEntryHolder(view: View, private val context: MainActivity) :
    CommonHistoryEntryHolder(view, context) {

    private val tvPurchaseState: TextView = view.findViewById(R.id.tv_price)

    private val tvEmail: TextView = view.findViewById(R.id.history_view_item_tv_email)
    private val tvTelephone: TextView = view.findViewById(R.id.history_view_item_tv_telephone)
    private val llUserContainer: LinearLayout =
        view.findViewById(R.id.history_view_item_ll_user)

    init {
        view.findViewById<ImageView>(R.id.history_item_invoice).visibility =
            View.GONE
        view.findViewById<Button>(R.id.btn_history_cancel).visibility = View.GONE
    }

    override fun bind(obj: Any) {
        super.bind(obj)

        // The cast throws ClassCastException if the adapter passes anything other than a
        // HistoryDTO.
        val historyEntry: HistoryDTO = obj as HistoryDTO
        val telephone: String? = historyEntry.clientPhone
        val email: String? = historyEntry.clientEmail
        // Reset to GONE first because holders are recycled; either contact branch below turns it
        // back on, so a record with neither phone nor email keeps the container hidden.
        llUserContainer.visibility = View.GONE
        if (!telephone.isNullOrEmpty()) {
            tvTelephone.text = telephone
            tvTelephone.visibility = View.VISIBLE
            llUserContainer.visibility = View.VISIBLE
        } else
            tvTelephone.visibility = View.GONE
        if (!email.isNullOrEmpty()) {
            tvEmail.text = email
            tvEmail.visibility = View.VISIBLE
            llUserContainer.visibility = View.VISIBLE
        } else
            tvEmail.visibility = View.GONE
        // The label is hidden for states that purchaseStateLocalization returns null for, so a row
        // never shows an empty state text.
        val purchaseStateText = purchaseStateLocalization(historyEntry.state)
        if (!purchaseStateText.isNullOrEmpty()) {
            tvPurchaseState.visibility = View.VISIBLE
            tvPurchaseState.text = purchaseStateText
        } else
            tvPurchaseState.visibility = View.GONE
    }

    /**
     * Maps OBTAINED, FINISHED and REFUNDED to string resources; a null state or any other state
     * gives null.
     */
    private fun purchaseStateLocalization(state: TicketState?): String? =
        state?.let {
            when (it) {
                TicketState.OBTAINED -> context.getString(R.string.history_view_obtained)
                TicketState.FINISHED -> context.getString(R.string.history_view_finished)
                TicketState.REFUNDED -> context.getString(R.string.history_view_refunded)
                else -> null
            }
        }
}
