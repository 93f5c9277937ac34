/*
 * Any list whose pages arrive as PaginationModel can scroll without end through this pager. The
 * owning screen supplies the fetch call and three adapter hooks, adds the pager as the list's
 * scroll listener, then calls loadFirstPage once. The page field holds the last page received and
 * blocks scroll loading until page 1 is in. The loading flag stays set from the scroll that starts
 * a request until its result is handled. Fetching runs on the activity's IO scope, and list
 * changes run on its main scope.
 */
package com.dev.meathome.core.utilities

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.domain.core.casesHandler.Results
import com.dev.entities.base.PaginationModel
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.controlLoadingResponse
import com.dev.meathome.core.extentions.loadContent
import kotlinx.coroutines.launch

/**
 * Loads a list page by page: page 1 with the screen's loading and error views, then the next page
 * each time the list is scrolled to its last row, one request at a time, under the adapter's
 * loading row. A failed page is told and is asked again on the next scroll.
 */
class ListPager<T>(
    private val activity: BaseActivity,
    private val fetch: suspend (page: Int) -> Results<PaginationModel<T>>,
    private val addLoadingFooter: () -> Unit,
    private val removeLoadingFooter: () -> Unit,
    private val addMoreInList: (List<T>) -> Unit
) : RecyclerView.OnScrollListener() {
    private var page: PaginationModel<T>? = null
    private var loading = false

    fun loadFirstPage() = activity.loadContent({ fetch(1) }) {
        page = it
        addMoreInList(it.data)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val current = page ?: return
        val lastShown = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // For example, currentPage 3 with lastPage 3 stops here, while 2 of 3 goes on to ask for
        // page 3.
        if (loading || current.currentPage >= current.lastPage) return
        // Only the last row counts: with 20 items, position 19 must be visible.
        if (lastShown < recyclerView.adapter!!.itemCount - 1) return
        loading = true
        // Scroll callbacks may come during a layout, when the adapter must not change.
        recyclerView.post { loadPage(current.currentPage + 1) }
    }

    private fun loadPage(number: Int) {
        addLoadingFooter()
        activity.scopeIO.launch {
            val results = fetch(number)
            activity.scopeMain.launch {
                removeLoadingFooter()
                loading = false
                if (results is Results.Success) results.value?.let {
                    page = it
                    addMoreInList(it.data)
                }
                activity.controlLoadingResponse(results)
            }
        }
    }
}
