/*
 * Presenters that load catalog data and push it into holders. CatalogCatalogPresenter loads the
 * whole catalog, falls back to a cache on error, binds the result to the root holder and then
 * switches that holder to content. CatalogSectionPresenter is the PaginationHelper's data provider
 * for one section: it replaces the list on reload, appends pages otherwise, and subscribes to bus
 * commands while attached. CatalogReorderingPresenter applies editor moves and remembers the
 * result for saveChanges to send later, so reorder must run before saveChanges.
 */
package com.vk.catalog2.core.presenters

import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogResponseTransformer
import com.vk.catalog2.core.api.CatalogDataSource
import com.vk.catalog2.core.api.CatalogReorderItems
import com.vk.catalog2.core.api.toCatalogObservable
import com.vk.catalog2.core.api.dto.CatalogSectionResponse
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.cache.CatalogSerializerCache
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.commands.CatalogScrollToTopCommand
import com.vk.catalog2.core.holders.common.CatalogListViewHolder
import com.vk.catalog2.core.holders.common.CatalogScrollToTopStrategy
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.blocks.withDefaultSection
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import com.vk.core.util.ToastUtils
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads a whole catalog for its root holder: sections first, then the holder's state.
 */
class CatalogCatalogPresenter(
    private val configuration: CatalogConfiguration,
    private val bus: CatalogCommandsBus,
    private val initialSectionId: String?,
    private val cache: CatalogSerializerCache? = null
) {
    private var view: CatalogVh? = null
    private var disposable: Disposable? = null

    fun attach(view: CatalogVh) {
        this.view = view
        reload()
    }

    fun reload() {
        // Cancels any earlier load, so its result cannot be bound after the new one.
        disposable?.dispose()
        // Successful responses are cached. On error the cached copy is used instead, and if there
        // is no cache or it is empty, the original error goes to showError.
        disposable = configuration.dataSource().loadCatalog().doOnNext { cache?.save(it) }.onErrorResumeNext { e: Throwable ->
            cache?.load(configuration.parser())?.switchIfEmpty(Observable.error(e)) ?: Observable.error(e)
        }.subscribe({ response ->
            val catalog = configuration.parser().transformCatalog(response)
            // With an initialSectionId, the catalog is shown with that section as the default.
            view?.bind(initialSectionId?.let { catalog.withDefaultSection(it) } ?: catalog)
            // The state changes after bind, so the content holder already has its data when it
            // becomes visible.
            view?.setState(SwitchCatalogVhState)
        }, { error -> view?.showError(error) })
    }

    fun release() {
        disposable?.dispose()
        view = null
    }
}

/** The list side of a section presenter, that bus commands reach. */
interface CatalogPaginationListPresenter {
    fun paginationHelper(): PaginationHelper?

    fun viewHolder(): CatalogListViewHolder?
}

/**
 * Loads and pages one section (or search results) into its list holder, and carries out the
 * screen's bus commands on it.
 */
class CatalogSectionPresenter(
    private val source: CatalogDataSource,
    private val transformer: CatalogResponseTransformer,
    private val params: CatalogEntryPointParams,
    private val reorderingPresenter: CatalogReorderingPresenter,
    val reloadOnBind: Boolean,
    initialList: UIBlockList?
) : PaginationHelper.PagedDataProvider<CatalogSectionResponse>, CatalogPaginationListPresenter {

    private var blockList: UIBlockList? = initialList
    private var helper: PaginationHelper? = null
    private var view: CatalogListViewHolder? = null
    /**
     * Set by reload and cleared by loadNextPage, then read by subscribeToLoad to choose between
     * replacing the list and appending to it.
     */
    private var reloading = false
    private val disposables = CompositeDisposable()

    fun attach(view: CatalogListViewHolder, helper: PaginationHelper) {
        this.view = view
        this.helper = helper
        // A list passed to the constructor, or kept from an earlier attach, is shown at once.
        blockList?.let { view.setBlockList(it) }
        disposables.add(params.eventsBus().commands().subscribe(SubscribeToEventsConsumer(this)))
    }

    fun detach() {
        // clear, unlike dispose, leaves the CompositeDisposable usable, so a later attach can add
        // to it again.
        disposables.clear()
        helper?.reset()
        view = null
    }

    fun blockList(): UIBlockList? = blockList

    fun setBlockList(list: UIBlockList) {
        blockList = list
        view?.setBlockList(list)
    }

    fun refreshList(list: UIBlockList) = setBlockList(list)

    fun reload() {
        helper?.reload()
    }

    fun createScrollStrategy(command: CatalogScrollToTopCommand): CatalogScrollToTopStrategy = CommandItemScrollStrategy(command)

    fun scrollToTop(animated: Boolean, strategy: CatalogScrollToTopStrategy?) {
        view?.scrollToTop(animated, strategy)
    }

    fun applyEditorChanges(blocks: List<UIBlock>, changes: List<Pair<String, Int>>) {
        // Nothing happens while no list is loaded.
        val list = blockList?.copy() ?: return
        list.setBlocks(reorderingPresenter.reorder(blocks, changes))
        setBlockList(list)
    }

    fun editorRepository(): CatalogReorderingPresenter = reorderingPresenter

    override fun paginationHelper() = helper

    override fun viewHolder() = view

    private fun sectionId() = blockList?.blockId ?: ""

    override fun reload(helper: PaginationHelper, isFirstLoad: Boolean): Observable<CatalogSectionResponse> {
        reloading = true
        return source.loadSection(sectionId(), null)
    }

    override fun loadNextPage(from: String?, helper: PaginationHelper): Observable<CatalogSectionResponse> {
        reloading = false
        return source.loadSection(sectionId(), from)
    }

    override fun subscribeToLoad(request: Observable<CatalogSectionResponse>, isFirst: Boolean, helper: PaginationHelper) {
        // Read now, before the request runs, so the flag belongs to the call that made this
        // request.
        val reload = reloading
        disposables.add(request.subscribe({ response ->
            val section = response.item() ?: return@subscribe
            // A response without extended data is dropped, just as one without an item is dropped
            // above.
            val page = transformer.transformSection(section, response.extended() ?: return@subscribe)
            helper.setNextFrom(section.nextFromToken())
            val current = blockList
            // A reload, or a page that arrives when there is no list yet, replaces the list.
            // Otherwise the page is appended; e.g. a list of 20 blocks plus a next page of 10
            // becomes 30 blocks, carrying the page's nextFrom.
            if (reload || current == null) {
                setBlockList(page)
            } else {
                val list = current.copy()
                list.blocks().addAll(page.blocks())
                list.setNextFrom(page.nextFrom())
                setBlockList(list)
            }
        }, { }))
    }
}

/**
 * Reorders a list's blocks after editing and saves the new order on the server.
 */
class CatalogReorderingPresenter(private val bus: CatalogCommandsBus) {

    private var lastOrder: List<UIBlock> = emptyList()

    /**
     * Applies each change in turn to a new ArrayList of the blocks. An id that is not found is
     * skipped, and only the first block with a given id moves.
     */
    fun reorder(blocks: List<UIBlock>, changes: List<Pair<String, Int>>): List<UIBlock> {
        val result = ArrayList(blocks)
        changes.forEach { (uniqueId, position) ->
            val index = result.indexOfFirst { it.uniqueId == uniqueId }
            // The bound is taken before removeAt, so size - 1 is the last slot after reinsertion;
            // e.g. [A, B, C, D] with (A, 9) gives [B, C, D, A], and with (D, 0) gives [D, A, B,
            // C].
            if (index >= 0) result.add(position.coerceIn(0, result.size - 1), result.removeAt(index))
        }
        // Kept for saveChanges, which sends the most recent reordered list.
        lastOrder = result
        return result
    }

    /** Saves the order of the items of block [contentId]; a refused save shows its error. */
    fun saveChanges(contentId: String): Disposable =
        CatalogReorderItems(contentId, lastOrder.filter { it.blockId == contentId }.map { it.itemId }).toCatalogObservable()
            .subscribe({ }, { e -> ToastUtils.showToast(e.message.orEmpty()) })
}
