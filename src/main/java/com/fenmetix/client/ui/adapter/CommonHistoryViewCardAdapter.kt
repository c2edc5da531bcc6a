/*
 * Base adapter for paged history lists that mixes section headers, entries and a loading footer in
 * one RecyclerView list. Each model item carries an ItemType whose value serves as the view type.
 * onCreateViewHolder maps that value to a HeaderHolder, an entry holder supplied by the subclass,
 * or a FooterHolder. onBindViewHolder gives headers the product name and all other rows the
 * HistoryDTO. Headers are reported to StickyHeaders so they stay pinned while scrolling.
 * addLoading and removeLoading only flip a flag that getItemViewType reads, so the caller must
 * notify the adapter for the change to appear.
 */
package com.fenmetix.client.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.ui.adapter.model.RecyclerViewModel
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.TicketState
import com.jay.widget.StickyHeaders

abstract class CommonHistoryViewCardAdapter(
    protected val context: MainActivity,
    protected var modelList: List<RecyclerViewModel<HistoryDTO>>,
    private val onItemClickListener: HistoryViewCardAdapter.OnItemClickListener
) : RecyclerView.Adapter<CardViewHolder>(), StickyHeaders {

    abstract val filterStates: List<TicketState>

    protected var isLoaderVisible: Boolean = false

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder {
        return if (viewType == RecyclerViewModel.ItemType.HEADER.value) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.header, viewGroup, false)
            HeaderHolder(view)
        } else if (viewType == RecyclerViewModel.ItemType.ENTRY.value) {
            val historyEntryHolder = getHistoryEntryHolder(viewGroup)
            historyEntryHolder.onItemClickListener = onItemClickListener
            historyEntryHolder
        } else if (viewType == RecyclerViewModel.ItemType.FOOTER.value) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_loading, viewGroup, false)
            FooterHolder(view)
        } else {
            // Unknown view types also get an entry holder, including -1 from an out-of-range
            // position.
            getHistoryEntryHolder(viewGroup);
        }
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        getItem(position)?.let {
            if (getItemViewType(position) == RecyclerViewModel.ItemType.HEADER.value) {
                if (holder is HeaderHolder) {
                    // Header models must carry a non-null productName, which becomes the header
                    // text.
                    holder.bind(it.value.productName!!)
                }
            } else {
                holder.bind(it.value)
            }
        }
    }

    override fun isStickyHeader(position: Int): Boolean {
        return getItem(position)?.type == RecyclerViewModel.ItemType.HEADER
    }

    protected abstract fun getHistoryEntryHolder(viewGroup: ViewGroup): HistoryEntryHolder

    /**
     * While the loader is visible, the last model position reports FOOTER whatever its own type.
     * With 11 items, for example, position 10 binds to FooterHolder and shows the loading row.
     */
    override fun getItemViewType(position: Int) =
        if (isLoaderVisible) {
            if (position == modelList.size - 1) {
                RecyclerViewModel.ItemType.FOOTER.value
            } else {
                getItem(position)?.type?.value ?: -1
            }
        } else {
            getItem(position)?.type?.value ?: -1
        }

    /**
     * Returns null for negative or out-of-range positions instead of throwing.
     */
    private fun getItem(position: Int): RecyclerViewModel<HistoryDTO>? {
        if (modelList.isNotEmpty() && position < modelList.size && position > -1) {
            return modelList[position]
        }
        return null
    }

    fun addLoading() {
        isLoaderVisible = true
    }

    fun removeLoading() {
        isLoaderVisible = false
    }
}
