/*
 * Base for lists of liked things that page as they scroll. A subclass supplies the adapter, the
 * layout, the reload and loadNextPage requests, and showPage. onCreateView builds the list and
 * lets the subclass configure it before the adapter is set. It then builds a PaginationHelper
 * bound to the list; the helper calls reload or loadNextPage and hands each request to
 * subscribeToLoad. The helper is reset and dropped with the view, and a new one is built if the
 * view is created again.
 */
package com.vk.feedlikes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ThrowableExt
import com.vk.core.fragments.BaseFragment
import com.vk.dto.feedlikes.FeedLikesResponse
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView
import io.reactivex.Observable

/**
 * A list of liked things that loads the next page as it scrolls.
 */
abstract class FeedLikesListFragment : BaseFragment(), PaginationHelper.PagedDataProvider<FeedLikesResponse> {

    protected abstract val adapter: RecyclerView.Adapter<*>
    /**
     * Holds the helper only while the view exists; it is null before onCreateView and after
     * onDestroyView.
     */
    private var helper: PaginationHelper? = null

    protected abstract fun configureLayout(list: RecyclerPaginatedView)

    /** Shows [page], in place of what was shown when it is the first page of a [reload]. */
    protected abstract fun showPage(page: FeedLikesResponse, reload: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerPaginatedView(inflater.context)
        // Runs before setAdapter so that the subclass's layout manager is in place when the
        // adapter is attached.
        configureLayout(list)
        list.setAdapter(adapter)
        helper = PaginationHelperExt.build(PaginationHelper.createWithListener(this), list)
        return list
    }

    override fun onDestroyView() {
        // Resets the helper before dropping it, so it cannot keep paging a view that is gone.
        helper?.reset()
        helper = null
        super.onDestroyView()
    }

    /**
     * The subscription is registered through addDisposable. Errors only show a toast and leave the
     * cursor as it was.
     */
    override fun subscribeToLoad(request: Observable<FeedLikesResponse>, isFirst: Boolean, helper: PaginationHelper) {
        addDisposable(request.subscribe({
            // This must run before setNextFrom. A helper that holds no cursor yet marks the page
            // as a reload, and the next line overwrites that cursor.
            showPage(it, helper.nextFrom == null)
            helper.setNextFrom(it.nextFrom)
            // An empty cursor from the server means the last page has been reached.
            helper.setHasMore(it.nextFrom.isNotEmpty())
        }, { ThrowableExt.showToastError(it) }))
    }
}
