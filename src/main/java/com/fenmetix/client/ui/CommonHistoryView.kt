/*
 * Shows a paged, filterable ticket history in a sticky-header list with pull-to-refresh. Category
 * menu clicks, search text changes, swipe refresh and scrolling near the end all lead to
 * loadHistory, which requests one page of FETCH_SIZE entries using the current page, state filter
 * and search text. Filter changes and refresh reset the paging state first, while scrolling
 * advances currentPage. A generation counter makes callbacks from superseded requests do nothing.
 * A page-0 response clears modelList, and entries are added through cardAdapter, which subclasses
 * must provide.
 */
package com.fenmetix.client.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ActionMenuView
import android.widget.ProgressBar
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenmetix.client.R
import com.fenmetix.client.custom.CustomFragment
import com.fenmetix.client.ui.adapter.HistoryViewCardAdapter
import com.fenmetix.client.ui.adapter.model.RecyclerViewModel
import com.fenmetix.client.utils.PaginationScrollListener
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.TicketState
import com.fenmetix.kmm.system.messages.backend.GetHistoryRequest
import com.fenmetix.kmm.system.messages.backend.GetHistoryResponse
import com.jay.widget.StickyHeadersLinearLayoutManager

open class CommonHistoryView : CustomFragment(), SwipeRefreshLayout.OnRefreshListener {
    private val TAG = javaClass.simpleName
    /**
     * Cleared when a page-0 response arrives. Whether it is empty decides the no-data view and the
     * initial progress indicator.
     */
    protected val modelList = ArrayList<RecyclerViewModel<HistoryDTO>>()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Null unless a subclass sets it. onCreateView attaches it to the list, and every use here is
     * null-safe.
     */
    protected var cardAdapter: HistoryViewCardAdapter? = null
    protected var amCategory: ActionMenuView? = null
    private lateinit var recyclerView: RecyclerView
    private var searchFilter: String? = null
    private var lastSearchFilter: String? = null
    private var categoryFilter: TicketState? = null
    private var lastCategoryFilter: TicketState? = null

    private var currentPage = PAGE_START
    /**
     * Entries received since the last reset, or since the last time another page was found. It is
     * compared with totalSize to decide whether more pages exist.
     */
    private var itemCount = 0
    private var loading = false
    private var lastPage = false
    /**
     * Incremented by each loadHistory call. A callback whose captured value differs from it
     * returns at once, so only the newest request updates the list and paging state.
     */
    private var requestGeneration = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.pager_card_view, container, false)
        amCategory = view.findViewById(R.id.history_view_am_category)
        amCategory?.menu?.add(R.string.shop_view_filter_category_all)
        // Maps the chosen title back to a TicketState, where a title matching none of the history
        // strings gives null, meaning no state filter. Returning false leaves the click
        // unconsumed.
        amCategory?.setOnMenuItemClickListener { menuItem: MenuItem ->
            lastCategoryFilter = categoryFilter
            categoryFilter = getTicketStateFromLocalizedString(menuItem.title.toString())
            resetPageRequest()
            loadHistory()
            lastCategoryFilter = categoryFilter
            false
        }
        val searchView = view.findViewById<SearchView>(R.id.history_view_sv_filter)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                lastSearchFilter = searchFilter
                searchFilter = query
                resetPageRequest()
                loadHistory()
                lastSearchFilter = searchFilter
                return false
            }

            // Every text change resets paging and starts a new request; the generation check makes
            // responses to earlier keystrokes do nothing.
            override fun onQueryTextChange(newText: String?): Boolean {
                lastSearchFilter = searchFilter
                searchFilter = newText
                resetPageRequest()
                loadHistory()
                lastSearchFilter = searchFilter
                return false
            }
        })
        swipeRefreshLayout = view.findViewById(R.id.swipe_container)
        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView = view.findViewById(R.id.cardList)
        recyclerView.setHasFixedSize(true)
        val linearLayoutManager = StickyHeadersLinearLayoutManager<HistoryViewCardAdapter>(
            activity
        )
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = cardAdapter
        noDataView = view.findViewById<View>(R.id.no_data)
        setVisibilityNoDataView(
            modelList.isEmpty(), recyclerView, getString(R.string.history_view_no_data)
        )
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        // The progress indicator is shown only when no entries exist yet; a successful or failed
        // load hides it.
        if (modelList.isEmpty()) {
            showProcessIndicator(activity)
        }
        recyclerView.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
            // loading is set before the request so that isLoading reports true until a callback
            // clears it. The page index is stepped back if the request fails.
            override fun loadMoreItems() {
                loading = true
                // Increment page index to load the next one
                currentPage += 1
                loadHistory()
            }

            override fun isLastPage(): Boolean {
                return lastPage
            }

            override fun isLoading(): Boolean {
                return loading
            }
        })
        return view
    }

    open fun loadHistory() {
        // The captured generation ties this request's callbacks to it, so a newer call makes them
        // return without effect.
        val generation = ++requestGeneration
        val historyRequest = GetHistoryRequest()
        historyRequest.page = currentPage
        historyRequest.size = FETCH_SIZE
        historyRequest.filterState = categoryFilter
        historyRequest.searchString = searchFilter
        Log.d(TAG, historyRequest.toString())
        mainActivity.shopClientAsync
                .getHistory(historyRequest, object : ResultCallback<GetHistoryResponse> {
                    override fun onSuccess(getHistoryResponse: GetHistoryResponse) {
                        if (generation != requestGeneration) return
                        // Page 0 means a fresh start after a reset, so old entries are dropped;
                        // later pages are appended.
                        if (getHistoryResponse.page == 0) {
                            modelList.clear()
                        }
                        // Each page is sorted newest first by timestamp before it is appended, so
                        // the ordering holds within a page.
                        getHistoryResponse.history
                                .sortedByDescending { obj: HistoryDTO -> obj.timestamp }
                                .forEach { model ->
                                    cardAdapter?.addItem(
                                        RecyclerViewModel(model, RecyclerViewModel.ItemType.ENTRY)
                                    )
                                }
                        if (context != null) {
                            setVisibilityNoDataView(
                                modelList.isEmpty(), recyclerView,
                                getString(R.string.history_view_no_data)
                            )
                        }
                        swipeRefreshLayout.isRefreshing = false
                        cardAdapter?.notifyDataSetChanged()
                        hideProcessIndicator(activity)
                        // Any loading footer is removed before deciding whether a new one is
                        // needed.
                        cardAdapter?.removeLoading()
                        itemCount += getHistoryResponse.history.size
                        // The threshold is currentPage, or 1 on page 0. For example, if page 0
                        // returns 8 entries with totalSize 8, then 8 > 1 but 8 is not greater than
                        // 8, so lastPage becomes true. If page 0 returns a single entry, 1 is not
                        // greater than 1, so lastPage is also true.
                        val itemCount_check = if (currentPage != 0) currentPage else 1
                        if (getHistoryResponse.history.isNotEmpty() && itemCount > itemCount_check) {
                            // totalSize must be non-null whenever this branch is reached, because
                            // the !! throws otherwise.
                            if (getHistoryResponse.totalSize!! > itemCount) {
                                itemCount = 0
                                cardAdapter?.addLoading()
                                lastPage = false
                            } else {
                                lastPage = true
                            }
                        } else {
                            lastPage = true
                        }
                        loading = false
                    }

                    // Failures from superseded requests do nothing. Otherwise the connection error
                    // shows when the list is empty, and currentPage steps back so the next scroll
                    // requests the same page again.
                    override fun onError(e: Exception) {
                        if (generation != requestGeneration) return
                        swipeRefreshLayout.isRefreshing = false
                        hideProcessIndicator(activity)
                        if (context != null) {
                            setVisibilityNoDataView(
                                    modelList.isEmpty(),
                                    recyclerView,
                                    getString(R.string.alert_message_connection_error)
                            )
                        }
                        if (currentPage > PAGE_START) {
                            currentPage -= 1
                        }
                        loading = false
                        Log.e(TAG, e.message, e)
                    }
                })
    }

    /**
     * Resets paging only, not modelList; old entries go when a page-0 response arrives.
     */
    fun resetPageRequest() {
        itemCount = 0
        currentPage = PAGE_START
        lastPage = false
    }

    override fun onRefresh() {
        resetPageRequest()
        loadHistory()
    }

    /**
     * Compares the title with localized strings. Refunded and canceled both map to REFUNDED, both
     * awaiting strings map to FORWARDED, and any other title gives null.
     */
    private fun getTicketStateFromLocalizedString(localizedString: String): TicketState? {
        if (localizedString == getString(R.string.history_view_obtained)) {
            return TicketState.OBTAINED
        }
        if (localizedString == getString(R.string.history_view_refunded)
                || localizedString == getString(R.string.history_view_canceled)
        ) {
            return TicketState.REFUNDED
        }
        if (localizedString == getString(R.string.history_view_awaiting_receiver)
                || localizedString == getString(R.string.history_view_awaiting_sender)
        ) {
            return TicketState.FORWARDED
        }
        return if (localizedString == getString(R.string.history_view_finished)) {
            TicketState.FINISHED
        } else {
            null
        }
    }

    companion object {
        private const val PAGE_START = 0
        /**
         * Page size sent with every history request.
         */
        private const val FETCH_SIZE = 10
    }
}
