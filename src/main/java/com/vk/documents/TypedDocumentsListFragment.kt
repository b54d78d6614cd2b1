/*
 * Shows one owner's documents of one type as a paginated list, loading pages with DocsGetRequest
 * through a PaginationHelper that onViewCreated builds and onDestroyView discards. A list passed
 * in the arguments can seed the first page, so reload returns it without a request. Each later
 * page is appended to that seed, so the seed tracks what is shown. refresh sets a flag that makes
 * the next view setup drop the seed and reload, and the user's own unfiltered list is also copied
 * into SerializerCache after every page.
 */
package com.vk.documents

import android.os.Bundle
import android.view.View
import com.vk.api.base.Document
import com.vk.api.base.VkPaginationList
import com.vk.api.docs.DocsGetRequest
import com.vk.bridges.AuthBridge
import com.vk.common.cache.SerializerCache
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.documents.list.DocumentsListFragment
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat
import com.vtosters.lite.api.execute.DocsGetTypes
import com.vtosters.lite.fragments.p2.DocumentStatListener
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.ArrayList

class TypedDocumentsListFragment: DocumentsListFragment(), DocumentStatListener {
    private companion object {
        const val SWIPE_REFRESH = "swipeRefresh"
        const val PRELOADED = "preloaded"
        const val PER_PAGE_COUNT = 50
        const val INITIAL_PER_PAGE_COUNT = 10
    }

    /**
     * Falls back to 0 when no owner was passed; arguments must be non-null or the first access
     * throws.
     */
    private val ownerId: Int by lazy {
        arguments!!.getInt(NavigatorKeys.OWNER_ID, 0)
    }
    /**
     * Set by refresh and cleared when a page arrives; while set, onCreate skips the preloaded
     * argument and onViewCreated drops the seed and forces a reload on bind.
     */
    private var refreshRequested = false
    private var preloadedList: VkPaginationList<Document>? = null
    private var paginationHelper: PaginationHelper? = null
    /**
     * Turns true on the first delivered page and is never cleared here, so refresh reloads at once
     * only after some data has arrived.
     */
    private var loading = false
    val typeId: Int by lazy {
        arguments!!.getInt(NavigatorKeys.TYPE, DocsGetTypes.Type.ALL.getId())
    }

    private val dataProvider by lazy {
        object : PaginationHelper.PaginationHelperCallbacks<VkPaginationList<Document>> {
            /**
             * The page size falls back to PER_PAGE_COUNT when no helper is passed.
             */
            override fun loadNext(offset: Int, paginationHelper: PaginationHelper?): Observable<VkPaginationList<Document>> {
                return DocsGetRequest(ownerId,
                        offset,
                        paginationHelper?.getPageSize() ?: PER_PAGE_COUNT,
                        typeId).toUiObservable()
            }

            /**
             * With forceRefresh the seed is discarded and paging reopened; an empty seed is
             * treated like no seed and a fresh request from offset 0 is made.
             */
            override fun reload(paginationHelper: PaginationHelper?, forceRefresh: Boolean): Observable<VkPaginationList<Document>>? {
                if (forceRefresh) {
                    this@TypedDocumentsListFragment.paginationHelper?.setHasMore(true)
                    preloadedList = null
                }
                if (preloadedList != null) {
                    val docs = preloadedList
                    val items: MutableList<Document>? = docs?.getItems()
                    // Непустой предзагруженный список отдаём без запроса
                    if (docs == null || items == null || !items.isEmpty()) {
                        return Observable.just(preloadedList)
                    }
                }
                return loadNext(0, paginationHelper)
            }

            override fun onNewData(request: Observable<VkPaginationList<Document>>?,
                                            clearCache: Boolean,
                                            paginationHelper: PaginationHelper?) {
                if (request != null) {
                    request.subscribe(Consumer { docs ->
                        loading = true
                        refreshRequested = false
                        // Example: offset 50, 50 items received, total 120 gives 100 < 120, so
                        // more remain; offset 100 with 30 items gives 130, which is not below 120,
                        // so paging stops.
                        val leftToLoad = (paginationHelper?.getOffset() ?: 0) + docs.getItems().size < docs.getTotalCount()
                        paginationHelper?.setTotalCount(docs.getTotalCount())
                        if (clearCache) {
                            setItems(docs.getItems())
                        } else {
                            addItems(docs.getItems())
                        }
                        if (leftToLoad) {
                            // The next offset is the adapter's item count rather than offset plus
                            // page size, so items removed locally move the next request back.
                            paginationHelper?.setNextOffset(getItemCount())
                        } else {
                            paginationHelper?.setHasMore(false)
                        }
                        // A reload that clears the list leaves an existing seed alone; an appended
                        // page grows the seed's item list in place and rewraps it with the latest
                        // total and hasMore, and without a seed a new one is built from this page.
                        if (!clearCache || preloadedList == null) {
                            preloadedList?.getItems()?.addAll(docs.getItems())
                            preloadedList = VkPaginationList(preloadedList?.getItems() ?: ArrayList(docs.getItems()), docs.getTotalCount(), docs.hasMore())
                        }
                        if (typeId == DocsGetTypes.Type.ALL.getId() && ownerId == AuthBridge.getUserId()) {
                            // Stores a copy of every document now shown, and only for the
                            // signed-in user's unfiltered list.
                            SerializerCache.put("userDocs", VkPaginationList(ArrayList(getDocuments()), docs.getTotalCount(), docs.hasMore()))
                        }
                    }, Consumer {
                        // On failure the error is shown in the list view, and loading and
                        // refreshRequested keep their values.
                        getPaginatedView()?.showError(it)
                    })
                }
            }
        }
    }

    /**
     * Before any page has arrived only the flag is set, and the reload then comes from
     * reload-on-bind in onViewCreated.
     */
    fun refresh() {
        refreshRequested = true
        if (loading) {
            paginationHelper?.reload()
        }
    }

    override fun onItemClick(item: Document, position: Int) {
        // Сдесь делать нефиг
    }
    fun removeDocument(documentId: Int) {
        // Removing the document from the seed as well keeps a rebuilt view from showing it again.
        preloadedList?.getItems()?.removeAll { it.id == documentId }
        val index = indexOfDocumentId(documentId)
        val count = getItemCount()
        // Removes only when the index lies inside the current item range.
        if (index >= 0 && count > index) {
            removeItemAt(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a refresh request the preloaded argument is ignored, so fresh data is fetched.
        if (!refreshRequested) {
            preloadedList = arguments!!.getParcelable(PRELOADED)
        }
    }

    override fun onDestroyView() {
        // The helper is reset and dropped with the view, and onViewCreated creates a new one.
        paginationHelper?.reset()
        paginationHelper = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (refreshRequested) {
            preloadedList = null
        }
        val paginationHelper = PaginationHelper.createWithOffset(dataProvider).apply {
            setInitialPageSize(INITIAL_PER_PAGE_COUNT)
            setPageSize(PER_PAGE_COUNT)
            // Reloads on bind when a refresh was asked for or nothing is shown yet.
            setReloadOnBind(refreshRequested || getItemCount() == 0)
            // When the seed has more pages, paging continues after it; for example, 10 seeded
            // items make the next request start at offset 10.
            if (preloadedList != null && preloadedList!!.hasMore()) {
                setStartOffset(preloadedList?.getItems()?.size ?: 0)
            }
        }
        this.paginationHelper = PaginationHelperExt.build(paginationHelper, getPaginatedView()!!)
        // A seed that reports no more pages stops further loading after the helper is built.
        if (preloadedList != null && !preloadedList!!.hasMore()) {
            this.paginationHelper?.setHasMore(false)
        }
    }


    override fun trackScreen(listener: UiTrackingScreen) {
        // Any type id not listed maps to NOWHERE.
        listener.updateScreen(when (typeId) {
            DocsGetTypes.Type.ALL.getId() -> SchemeStat.EventScreen.DOCS_ALL
            DocsGetTypes.Type.TEXTS.getId() -> SchemeStat.EventScreen.DOCS_TEXT
            DocsGetTypes.Type.ARCHIVES.getId() -> SchemeStat.EventScreen.DOCS_ARCHIVES
            DocsGetTypes.Type.GIFS.getId() -> SchemeStat.EventScreen.DOCS_GIFS
            DocsGetTypes.Type.IMAGES.getId() -> SchemeStat.EventScreen.DOCS_IMAGES
            DocsGetTypes.Type.MUSIC.getId() -> SchemeStat.EventScreen.DOCS_AUDIOS
            DocsGetTypes.Type.VIDEOS.getId() -> SchemeStat.EventScreen.DOCS_VIDEOS
            DocsGetTypes.Type.EBOOKS.getId() -> SchemeStat.EventScreen.DOCS_EBOOKS
            DocsGetTypes.Type.OTHERS.getId() -> SchemeStat.EventScreen.DOCS_OTHERS
            else -> SchemeStat.EventScreen.NOWHERE
        })
    }
    /**
     * Fills the fragment's arguments under the same keys the fragment reads back for owner, type
     * and preloaded list.
     */
    public class TypedDocumentsBuilder
    /**
     * Создаёт интент для просмотра файлоы
     */
    constructor() : Navigator(TypedDocumentsListFragment::class.java) {
        /**
         * Отключает обновление свайпом
         */
        fun disableSwipeRefresh(): TypedDocumentsBuilder {
            args.putBoolean(TypedDocumentsListFragment.SWIPE_REFRESH, false)
            return this
        }
        fun preloaded(list: VkPaginationList<Document>): TypedDocumentsBuilder {
            // onCreate reads this list back under the same key unless a refresh was requested.
            args.putParcelable(TypedDocumentsListFragment.PRELOADED, list)
            return this
        }
        fun typeId(typeId: Int): TypedDocumentsBuilder {
            args.putInt(NavigatorKeys.TYPE, typeId)
            return this
        }
        fun ownerId(ownerId: Int): TypedDocumentsBuilder {
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
            return this
        }
    }
}
