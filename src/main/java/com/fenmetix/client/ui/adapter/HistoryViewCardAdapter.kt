/*
 * Adapter for history cards that shows only entries whose state is in filterStates, or every entry
 * when that list is empty. Each getItemCount call rebuilds the filterList snapshot from modelList.
 * onBindViewHolder indexes that snapshot, so its positions match the count that was taken after
 * the last change to the model or the filter. Header rows are bound with the product name; other
 * rows go to the holder's bind.
 */
package com.fenmetix.client.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.ui.adapter.model.RecyclerViewModel
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.TicketState

class HistoryViewCardAdapter(
    context: MainActivity,
    modelList: MutableList<RecyclerViewModel<HistoryDTO>>,
    onItemClickListener: OnItemClickListener
) : CommonHistoryViewCardAdapter(
    context, modelList, onItemClickListener
) {
    /**
     * Snapshot read by onBindViewHolder; it stays stale until getItemCount runs again.
     */
    private var filterList: List<RecyclerViewModel<HistoryDTO>> = listOf()
    override val filterStates: MutableList<TicketState> = mutableListOf()

    /**
     * The snapshot is rebuilt by getItemCount, so the new item is counted.
     */
    fun addItem(item: RecyclerViewModel<HistoryDTO>) {
        (modelList as MutableList).add(item)
    }

    private fun filterState() {
        filterList = if (filterStates.isEmpty())
            modelList.toList()
        else {
            // Example: filterStates = [REFUNDED] and three entries, one of them refunded, gives a
            // one-item list. Header rows are kept only if their value's state also matches.
            modelList.filter { filterStates.contains(it.value.state) }
        }
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        if (getItemViewType(position) == RecyclerViewModel.ItemType.HEADER.value) {
            (holder as HeaderHolder).bind(filterList[position].value.productName!!)
        } else {
            holder.bind(filterList[position].value)
        }
    }

    override fun getItemCount(): Int {
        filterState()
        return filterList.size
    }

    override fun getHistoryEntryHolder(viewGroup: ViewGroup): HistoryEntryHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.card_item_history, viewGroup, false)
        return HistoryEntryHolder(v, context)
    }

    interface OnItemClickListener {
        fun onItemClick(item: HistoryDTO)
    }

}
