/*
 * Shows the history list on top of CommonHistoryView, adding a card adapter bound to the host
 * MainActivity, a toolbar title and three category menu entries before loading the history. Item
 * clicks are received but do nothing.
 */
package com.fenmetix.client.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.ui.adapter.HistoryViewCardAdapter
import com.fenmetix.kmm.system.domain.HistoryDTO

class HistoryView : CommonHistoryView(), HistoryViewCardAdapter.OnItemClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Assigned before the base onCreateView runs, so the adapter is in place when the base
        // view is built.
        cardAdapter = HistoryViewCardAdapter(activity as MainActivity, modelList, this)
        val v = super.onCreateView(inflater, container, savedInstanceState)
        toolbar = v.findViewById(R.id.toolbar)
        initToolbar(resources.getString(R.string.kiosk_history_view_title), null)

        // Entries are added in the order obtained, refunded, finished; nothing is added when
        // amCategory is null.
        with(amCategory) {
            this?.menu?.add(R.string.history_view_obtained)
            this?.menu?.add(R.string.history_view_refunded)
            this?.menu?.add(R.string.history_view_finished)
        }

        loadHistory()

        return v
    }

    /**
     * Clicks on history cards are deliberately ignored.
     */
    override fun onItemClick(item: HistoryDTO) {
    }

}
