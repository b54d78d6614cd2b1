/*
 * Runs a document search screen with two pagination helpers that share one paginated view. One
 * helper pages the owner's own documents while the query is blank; the other runs DocsSearch for a
 * non-blank query. Each query change from the search view is first stored in the query field and
 * then passed to setQuery. setQuery clears the list, resets one helper and binds the other. Both
 * callback objects feed addItems and send failures to ErrorHandler. The helpers are built in
 * onViewCreated and reset and dropped in onDestroyView, so they live only as long as the view.
 */
package com.vk.documents

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.vk.api.base.Document
import com.vk.api.base.VkPaginationList
import com.vk.api.docs.DocsGetRequest
import com.vk.api.docs.DocsSearch
import com.vk.common.cache.SerializerCache
import com.vk.core.extensions.StringExt
import com.vk.core.view.search.MilkshakeSearchView
import com.vk.documents.list.DocumentsListFragment
import com.vk.extensions.findView
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.navigation.Navigator
import com.vk.search.SearchStatsTracker
import com.vtosters.lite.R
import com.vtosters.lite.api.execute.DocsGetTypes
import io.reactivex.Observable

class SearchDocumentsListFragment : DocumentsListFragment() {

    private lateinit var searchView: MilkshakeSearchView
    /**
     * Read once on first use; falls back to 0 when there are no arguments or the key is absent.
     */
    private val ownerIdLazy = lazy {
        arguments?.getInt(ARG_OWNER_ID, 0) ?: 0
    }

    /**
     * Holds the latest text; both callbacks compare against it to drop results that no longer
     * match what is typed.
     */
    private var query: String = ""

    private var searchPaginationHelper: PaginationHelper? = null
    private var userPaginationHelper: PaginationHelper? = null
    /**
     * Keeps the user documents loaded so far and their server total, so clearing the query can
     * rebuild the list without a new request.
     */
    private val userItems = mutableListOf<Document>()
    private var localItemsTotalCount = 0

    private val searchItemsProviderLazy = lazy {
        object : PaginationHelper.PaginationHelperCallbacks<DocsSearch.Result> {
            override fun reload(
                    helper: PaginationHelper?,
                    isForced: Boolean
            ) = loadNext(0, helper)

            override fun loadNext(
                    offset: Int,
                    helper: PaginationHelper?
            ) = DocsSearch(query, ownerId, true, offset, searchPaginationHelper?.pageSize
                    ?: 50).toUiObservable()

            override fun onNewData(
                    observable: Observable<DocsSearch.Result>?,
                    clean: Boolean,
                    helper: PaginationHelper?
            ) {
                observable?.subscribe(
                        { items ->
                            // Results of an outdated query are ignored
                            if (query != items.query) return@subscribe
                            addItems(items.documents)
                            setSearchMode(true)
                            // The document count is set only from the first page, which has offset
                            // 0, so later pages don't overwrite it.
                            if (helper?.offset == 0) {
                                setDocumentCount(items.count)
                            }
                            helper?.setTotalCount(items.total)
                        },
                        errorConsumer
                )?.let { addDisposable(it) }
            }
        }
    }

    private val userItemsProviderLazy = lazy {
        object : PaginationHelper.PaginationHelperCallbacks<VkPaginationList<Document>> {
            // Reuses the user documents already loaded, otherwise reads them from the cache
            override fun reload(
                    helper: PaginationHelper?,
                    isForced: Boolean
            ) = if (userItems.isNotEmpty()) {
                // hasMore is derived from the held items: for example, 100 held of a total of 230
                // means more pages remain.
                Observable.just(
                        VkPaginationList(
                                userItems,
                                localItemsTotalCount,
                                userItems.size < localItemsTotalCount
                        )
                )
            } else {
                // If the cache under "userDocs" emits nothing, the first network page (offset 0)
                // is loaded instead.
                SerializerCache.loadParcelable<VkPaginationList<Document>>("userDocs", true).switchIfEmpty(loadNext(0, helper))
            }

            override fun loadNext(
                    offset: Int,
                    helper: PaginationHelper?
            ) = DocsGetRequest(ownerId, offset, helper?.pageSize
                    ?: 50, DocsGetTypes.Type.ALL.id).toUiObservable()

            override fun onNewData(
                    observable: Observable<VkPaginationList<Document>>?,
                    clean: Boolean,
                    helper: PaginationHelper?
            ) {
                observable?.subscribe(
                        { list ->
                            // User documents are shown only while there is no query
                            if (StringExt.hasText(query)) return@subscribe
                            // For example, offset 50 with 50 items and a total of 120 gives 100 <
                            // 120, so more pages follow.
                            val hasMore = list.items.size + (helper?.offset ?: 0) < list.total
                            helper?.setTotalCount(list.total)
                            // A clean reload while userItems is non-empty came from the in-memory
                            // list, so appending it again would duplicate documents.
                            val isFromCache = clean && userItems.isNotEmpty()
                            if (!isFromCache) {
                                userItems.addAll(list.items)
                                localItemsTotalCount = list.total
                            }
                            addItems(list.items)
                            if (hasMore) {
                                // Later pages use the fragment's list page size, not the 50 set at
                                // build time.
                                helper?.setNextPageSize(pageSize)
                            } else {
                                helper?.setHasMore(false)
                            }
                        },
                        errorConsumer
                )?.let { addDisposable(it) }
            }
        }
    }

    /**
     * Created on first use; a single instance is passed as the error callback to every
     * subscription.
     */
    private val errorConsumerLazy = lazy { ErrorHandler(this) }
    private val searchItemsProvider: PaginationHelper.PaginationHelperCallbacks<DocsSearch.Result> by searchItemsProviderLazy
    private val userItemsProvider: PaginationHelper.PaginationHelperCallbacks<VkPaginationList<Document>> by userItemsProviderLazy
    private val errorConsumer: ErrorHandler by errorConsumerLazy
    private val ownerId: Int
        get() = ownerIdLazy.value

    private val pageSize: Int
        get() = getListPageSize()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_docs_search, container, false)
        // The base list view gets coordinator layout params with a scrolling behaviour, so it lays
        // out and scrolls beneath the app bar.
        val listView = super.onCreateView(inflater, container, savedInstanceState).apply {
            layoutParams = CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
        searchView = view.findView(R.id.search_view)
        // Inserted at index 1 of content_root, after its first child.
        view.findView<ViewGroup>(R.id.content_root).addView(listView, 1)
        return view
    }

    override fun onDestroyView() {
        // The helpers are tied to the paginated view, so they are reset and cleared with it;
        // onViewCreated builds new ones.
        userPaginationHelper?.reset()
        userPaginationHelper = null
        searchPaginationHelper?.reset()
        searchPaginationHelper = null
        super.onDestroyView()
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        searchView.setOnBackClickListener {
            activity?.onBackPressed()
        }
        searchView.setVoiceInputEnabled(true)
        // The query field is set in doOnNext before setQuery runs, so callbacks that fire during
        // setQuery already see the new text.
        searchView.observeQueryChanges(200L)
                .map { it.toString() }
                .doOnNext { query = it }
                .subscribe { setQuery(it) }
        searchView.setHint(R.string.hint_docs)
        // Binding does not load here, because setQuery calls reload explicitly after binding this
        // helper.
        searchPaginationHelper = PaginationHelperExt.build(
                PaginationHelper.createWithOffset(searchItemsProvider)
                        .setPageSize(50)
                        .setReloadOnBind(false)
                        .setLoadingOffset(LOADING_START_OFFSET),
                getPaginatedView()!!
        )

        // Built on the same paginated view as the search helper; setQuery decides which one is
        // bound at a time.
        userPaginationHelper = PaginationHelperExt.build(
                PaginationHelper.createWithOffset(userItemsProvider)
                        .setPageSize(50)
                        .setLoadingOffset(LOADING_START_OFFSET),
                getPaginatedView()!!
        )

        val toolbar = view.findView<Toolbar>(R.id.toolbar)
        toolbar?.setTitle(R.string.docs_search_title)
    }

    private fun setQuery(query: String) {
        clear()
        getPaginatedView()?.getRecyclerView()?.scrollToPosition(0)
        // A query such as "   " counts as blank and shows the user's documents.
        val isClear = TextUtils.isEmpty(query) || TextUtils.getTrimmedLength(query) == 0
        if (isClear) {
            searchPaginationHelper?.reset()
            userPaginationHelper?.bindTo(getPaginatedView() ?: throw NullPointerException())
        } else {
            userPaginationHelper?.reset()
            searchPaginationHelper?.bindTo(getPaginatedView() ?: throw NullPointerException())
            // Clears any end-of-list state left by a previous query, so the reload can page again.
            searchPaginationHelper?.setHasMore(true)
            searchPaginationHelper?.reload()
        }
    }

    class Builder : Navigator(
            SearchDocumentsListFragment::class.java
    ) {
        /**
         * Stores the owner id under the same key that ownerIdLazy reads.
         */
        fun setOwnerId(ownerId: Int): Builder {
            args.putInt(ARG_OWNER_ID, ownerId)
            return this
        }
    }

    override fun onItemClick(
            item: Document,
            position: Int
    ) {
        // Each tap is logged with the current query text and the item's list position.
        SearchStatsTracker.trackEvent(SearchStatsTracker.Action.TAP, query, position, "document", item.id, "documents")
    }

    companion object {
        private const val ARG_OWNER_ID = "ownerId"
        /**
         * Passed as the loading offset to both helpers.
         */
        private const val LOADING_START_OFFSET = 10
    }

}
