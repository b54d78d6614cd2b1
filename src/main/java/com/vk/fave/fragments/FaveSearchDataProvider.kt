/*
 * Supplies search results over the user's saved pages to a pager, fetching the whole list once,
 * caching it on the fragment and filtering it locally. loadNextPage gets the full list (cached or
 * fresh) and maps it to entries, either unfiltered or narrowed by the fragment's query.
 * subscribeToLoad feeds each emitted list to PageResultConsumer, which pushes it to the fragment.
 * Since everything arrives in one emission, paging is switched off after each result.
 */
package com.vk.fave.fragments

import com.vk.api.base.ThrowableExt
import com.vk.extensions.VKRxExt
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FavePage
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveSearchEntry
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class FaveSearchDataProvider(private val fragment: FaveSearchFragment) : PaginationHelper.PagedDataProvider<List<FaveSearchEntry>> {

    /**
     * Treats every emission as the complete result set, not as one page of a longer list.
     */
    class PageResultConsumer(
        private val resultsProvider: FaveSearchDataProvider,
        private val paginationHelper: PaginationHelper?
    ) : Consumer<List<FaveSearchEntry>> {
        override fun accept(it: List<FaveSearchEntry>?) {
            processResult(it)
        }

        private fun processResult(entries: List<FaveSearchEntry>?) {
            val oid = paginationHelper?.getNextFrom()
            // A null or "0" cursor marks a first load, so old entries are cleared before the new
            // list is shown.
            if (oid == null || paginationHelper?.getNextFrom() == "0") {
                resultsProvider.fragment.clearEntries()
            }
            // The cursor becomes the entry count, for example "12" for 12 entries, and hasMore is
            // set to false because no further pages exist.
            paginationHelper?.setNextFrom(entries!!.size.toString())
            paginationHelper?.setHasMore(false)
            resultsProvider.fragment.showEntries(entries!!)
        }
    }

    class QueryFilterMapper(private val resultsProvider: FaveSearchDataProvider, private val query: String) : Function<FaveResponseEntries, List<FaveSearchEntry>> {
        override fun apply(t: FaveResponseEntries): List<FaveSearchEntry> {
            return resultsProvider.filterByQuery(t.pages, query)
        }
    }

    /**
     * Keeps only pages whose owner name contains the query, ignoring case, and stores the matched
     * [start, end) range. For example, the name "Anna Smith" with the query "smi" gives indexOf 5
     * and the range (5, 8).
     */
    private fun filterByQuery(pages: List<FavePage>, query: String): List<FaveSearchEntry> {
        // Range of the query inside the owner's name, or null when it does not occur
        val matcher = { pos: Int? -> if (pos != null && pos >= 0) Pair(pos, pos + query.length) else null }

        val filteredPages = mutableListOf<FaveSearchEntry>()
        for (page in pages) {
            // A missing owner or name makes pos null, so that page is dropped.
            val pos = page.owner?.name?.indexOf(query, ignoreCase = true)
            val match = matcher(pos)
            if (match != null) {
                filteredPages.add(FaveSearchEntry(page, match, null))
            }
        }

        return filteredPages
    }

    override fun reload(paginationHelper: PaginationHelper?, forceRequest: Boolean): Observable<List<FaveSearchEntry>>? {
        if (forceRequest) {
            // Dropping the cache makes getAll send a new request instead of reusing the stored
            // result.
            fragment.allPagesResult = null
        }
        return loadNextPage(null, paginationHelper)
    }

    override fun loadNextPage(nextFrom: String?, paginationHelper: PaginationHelper?): Observable<List<FaveSearchEntry>>? {
        // Returns the cached result if there is one; otherwise it requests all pages and caches
        // the response through doOnNext.
        val getAll = {
            if (fragment.allPagesResult == null) {
                FaveController.getAllPages(
                    fragment.pageArgs.key,
                    fragment.faveTag?.id,
                    FaveMetaInfo(null, "fave", null, fragment.refSource, 5, null)
                ).doOnNext {
                    fragment.allPagesResult = it
                }
            } else {
                Observable.just(fragment.allPagesResult!!)
            }
        }

        val query = fragment.query
        // With no query, every page is listed without a match range.
        if (query.isNullOrEmpty()) {
            return getAll()
                .map { pageRes -> pageRes.pages.map { FaveSearchEntry(it, null, null) } }
        } else {
            return getAll()
                .map(FaveSearchDataProvider.QueryFilterMapper(this, query!!))
        }
    }

    override fun subscribeToLoad(pageLoader: Observable<List<FaveSearchEntry>>?, forceRequest: Boolean, paginationHelper: PaginationHelper?) {
        // Errors are shown as a toast, and the subscription is tied to the fragment through
        // VKRxExt.bindTo.
        pageLoader?.subscribe(PageResultConsumer(this, paginationHelper), { ThrowableExt.showToastError(it) })?.let {
            VKRxExt.bindTo(it, fragment)
        }
    }
}
