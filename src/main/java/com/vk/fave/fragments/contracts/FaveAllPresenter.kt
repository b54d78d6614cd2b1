/*
 * Declares the view contract of a bookmarks screen and the presenter of the all-bookmarks list.
 * The presenter pages through bookmarks 20 at a time from the offset the PaginationHelper gives,
 * filtered by the tag from its arguments. On a non-forced reload it also fetches the bookmarked
 * pages for the header. Removals go to the server first and reach the fragment only when they
 * succeed.
 */
package com.vk.fave.fragments.contracts

import android.os.Bundle
import android.util.SparseArray
import com.vk.api.base.ThrowableExt
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveItemsResponse
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FavePage
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.FaveAllFragment
import com.vk.fave.fragments.adapters.PagesHeaderCallback
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.EntriesListPresenter
import io.reactivex.Observable

/**
 * A bookmarks screen: shows what it loads and removes what the user takes out.
 */
interface FaveBaseView<T> {
    fun showPage(page: FavePage)

    /**
     * When clear is true, the entries replace what is shown instead of being appended.
     */
    fun showEntries(entries: T, clear: Boolean)

    fun removePage(page: FavePage)

    fun clearEntries()
}

/**
 * Loads every bookmark, or those of one tag, page by page, and the bookmarked pages above them.
 */
class FaveAllPresenter(private val fragment: FaveAllFragment) : EntriesListPresenter(fragment),
    PaginationHelper.PaginationHelperCallbacks<FaveItemsResponse> {

    private var tag: FaveTag? = null
    private var source: String? = null
    private var lastResponse: FaveItemsResponse? = null
    /**
     * The owner map starts empty and is replaced whole by setExtra.
     */
    private var owners = SparseArray<Owner>()

    override fun onCreate(arguments: Bundle?) {
        tag = arguments?.getParcelable("fave_tag")
        source = arguments?.getString("source")
    }

    fun getTag() = tag

    fun getType() = ""

    fun getLastResponse() = lastResponse

    /** Keeps the users and communities of the bookmarks last shown. */
    fun setExtra(extra: SparseArray<Owner>) {
        owners = extra
    }

    /**
     * The page leaves the header only after the server accepts its removal; a failure shows a
     * toast and keeps it.
     */
    fun getPagesHeaderCallback() = PagesHeaderCallback { page ->
        addDisposable(FaveController.removePage(page).subscribe({ fragment.removePage(page) }, { ThrowableExt.showToastError(it) }))
    }

    /** Takes [entry] out of the bookmarks and the list. */
    fun removeEntry(entry: NewsEntry) {
        addDisposable(FaveController.removePost(entry).subscribe({
            val adapter = fragment.getEntriesAdapter()
            // The entry is removed only if the adapter still holds it, as found by indexOf.
            adapter.list.indexOf(entry).takeIf { it >= 0 }?.let(adapter::removeItemAt)
        }, { ThrowableExt.showToastError(it) }))
    }

    override fun createPaginationBuilder(): PaginationHelper.Builder = PaginationHelper.createWithOffset(this).setPageSize(20)

    /**
     * The tag id is passed only when a tag is set. At offset 40, this asks for items 40 to 59.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<FaveItemsResponse> =
        FaveController.getItems(tag?.id, offset, helper.pageSize)

    override fun reload(helper: PaginationHelper, isForced: Boolean): Observable<FaveItemsResponse> {
        // Entries are cleared before any data arrives, so a reload never mixes old and new rows.
        fragment.clearEntries()
        // A forced reload skips the pages header, so the header is fetched only on a non-forced
        // reload. Pages are passed to showPage in the reverse of the server's order.
        if (!isForced) {
            val metaInfo = FaveMetaInfo(null, "fave", null, source, 0, null)
            addDisposable(FaveController.getAllPages("", tag?.id, metaInfo).subscribe({ result ->
                result.pages.reversed().forEach(fragment::showPage)
            }, { ThrowableExt.showToastError(it) }))
        }
        // A reload always starts again from offset 0.
        return loadNext(0, helper)
    }

    override fun onNewData(observable: Observable<FaveItemsResponse>, isReload: Boolean, helper: PaginationHelper) {
        addDisposable(observable.subscribe({
            lastResponse = it
            // The helper is given the server's total count, read from the response's count field.
            helper.setTotalCount(it.getItemsList().getCount())
            // A reload replaces the shown entries, and a later page appends to them.
            fragment.showEntries(it, isReload)
        }, { ThrowableExt.showToastError(it) }))
    }
}
