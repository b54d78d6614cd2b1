/*
 * Shows the favourites list as a paginated RecyclerView built from one merge adapter that stacks a
 * divider, a pages header, the news entries and an empty-state row. The presenter drives content:
 * showEntries converts a response into news entries and hands them back to the presenter, while
 * showPage and removePage edit the single page list held by the header adapter. An observer on the
 * merge adapter rebuilds the empty-state row whenever rows are inserted or removed. Paginated-view
 * callbacks broadcast the load state through NotificationCenter.
 */
package com.vk.fave.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import b.h.g.l.NotificationCenter

import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ResUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.FaveConverter
import com.vk.fave.FaveEntryActionsMenuBuilder
import com.vk.fave.FaveLoadState
import com.vk.fave.FaveUtils
import com.vk.fave.entities.FaveEmptyItem
import com.vk.fave.entities.FaveEntries
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveItemsResponse
import com.vk.fave.entities.FavePage
import com.vk.fave.entities.FaveSource
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.adapters.FaveAllMergeAdapter
import com.vk.fave.fragments.adapters.FaveDividerAdapter
import com.vk.fave.fragments.adapters.FaveEmptyAdapter
import com.vk.fave.fragments.adapters.PagesHeaderAdapter
import com.vk.fave.fragments.contracts.FaveAllPresenter
import com.vk.fave.fragments.contracts.FaveBaseView
import com.vk.fave.views.FaveAllEmptyState
import com.vk.fave.views.FaveAllEmptyView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.navigation.Navigator
import com.vk.newsfeed.EntriesListFragment
import com.vtosters.lite.R

class FaveAllFragment : EntriesListFragment<FaveAllPresenter>(), FaveBaseView<FaveItemsResponse> {
    
    /**
     * Rebuilds the empty-state row after any insert or removal in the merged list; plain change
     * notifications are not handled here.
     */
    private val adapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        private fun refreshEmptyState() {
            // Unregistering first keeps the emptyAdapter update made by updateEmptyStateOf from
            // calling back into this observer while it runs; registering again restores tracking
            // afterwards.
            getMergeAdapter(this@FaveAllFragment)?.unregisterAdapterDataObserver(this)
            updateEmptyStateOf(this@FaveAllFragment)
            getMergeAdapter(this@FaveAllFragment)?.registerAdapterDataObserver(this)
        }
        
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            refreshEmptyState()
        }
        
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            refreshEmptyState()
        }
    }
    
    /**
     * Maps the paginated view's UI states to a FaveLoadState, sent as event 1203 through
     * NotificationCenter.
     */
    private val paginatedViewCallbacks: AbstractPaginatedView.UiStateCallbacks = object : AbstractPaginatedView.UiStateCallbacks() {
        private fun setLoadState(state: FaveLoadState) {
            NotificationCenter.getInstance().sendEvent(1203, state)
        }
        
        override fun onError(e: Throwable) {
            setLoadState(FaveLoadState.ERROR)
        }
    
        override fun onRefresh() {
            // A refresh reports EMPTY when the presenter holds no entries, otherwise NORMAL.
            setLoadState(if (presenterOf(this@FaveAllFragment).isEmpty()) FaveLoadState.EMPTY else FaveLoadState.NORMAL)
        }
    
        override fun onEmpty() {
            paginatedViewOf(this@FaveAllFragment)?.emptyView
                .let { it as? FaveAllEmptyView }
                .let { faveEmptyView ->
                    faveEmptyView?.let {
                        // Gives the empty view the layout params that the paginated view supplies
                        // before its state is set.
                        it.layoutParams = paginatedViewOf(this@FaveAllFragment)?.getEmptyViewLayoutParams()
                    }
                    // A non-null presenter tag selects EMPTY_TAG, otherwise EMPTY.
                    faveEmptyView?.setState(
                        if (presenterOf(this@FaveAllFragment).getTag() != null) {
                            FaveAllEmptyState.EMPTY_TAG
                        } else {
                            FaveAllEmptyState.EMPTY
                        })
                }
    
            setLoadState(FaveLoadState.EMPTY)
        }
    
        override fun onContent() {
            setLoadState(FaveLoadState.NORMAL)
        }
    }
    /**
     * Row sources combined by mergeAdapter; createAdapter fixes their order.
     */
    private val emptyAdapter: FaveEmptyAdapter
    private val dividerAdapter: FaveDividerAdapter
    /**
     * Null until createAdapter builds it once; later calls reuse it.
     */
    private var mergeAdapter: FaveAllMergeAdapter? = null
    private var pagesHeaderAdapter: PagesHeaderAdapter
    
    init {
        this.emptyAdapter = FaveEmptyAdapter()
        this.dividerAdapter = FaveDividerAdapter(false)
        // presenter is read during construction, so the header adapter gets its callback at once.
        this.pagesHeaderAdapter = PagesHeaderAdapter(presenter.getPagesHeaderCallback())
    }
    
    private fun updateEmptyState() {
        // Two separate checks: emptyList is about the news entries, isEmpty is about the pages
        // header.
        val emptyList = (getEntriesAdapter() as SimpleAdapter<*, *>).itemCount == 0
        val isEmpty = pagesHeaderAdapter.itemCount == 0
        var emptyTitle: String = ""
        var emptyDescription: String = ""
        val hasTag = presenter.getTag() != null
        // A title is set only with no tag and both sources empty; a tag gives only a formatted
        // description. Example: no tag, two header pages and zero entries give isEmpty false and
        // emptyList true, so the third branch sets just the description.
        if (!hasTag && isEmpty && emptyList) {
            // fave_emty_title
            emptyTitle = ResUtils.str(2131887032)
            // empty-state description
            emptyDescription = ResUtils.str(2131887021)
        } else if (hasTag) {
            // empty-state description for a tag, formatted with the tag name
            emptyDescription = ResUtils.format(2131887030, presenter.getTag()?.getName())
        } else if (!isEmpty || !emptyList) {
            emptyDescription = ResUtils.str(2131887021)
        }
        // When both sources are empty the offset is one dimension plus the action bar size;
        // otherwise a further dimension is added.
        val offset = if (isEmpty && emptyList) {
            ResUtils.dimen(2131165424) + VKThemeHelper.dimenAttr(R.attr.actionBarSize)
        } else {
            ResUtils.dimen(2131165426) + ResUtils.dimen(2131165424) + VKThemeHelper.dimenAttr(R.attr.actionBarSize)
        }
        // The empty row is kept only when there are no entries; for example, five entries leave
        // emptyAdapter with no items.
        emptyAdapter.setItems(listOf(FaveEmptyItem(emptyTitle, emptyDescription, offset, hasTag))
            .let { if (emptyList) it else emptyList<FaveEmptyItem>() })
    }
    
    /**
     * The Builder's args reach the fragment as its arguments, which onCreate passes to the
     * presenter.
     */
    class Builder: Navigator(FaveAllFragment::class.java) {
        fun setTag(tag: FaveTag?): Builder {
            this.args.putParcelable("fave_tag", tag)
            return this
        }
    
        fun setSource(source: FaveSource): Builder {
            // Stored as the enum's name string, not as the enum itself.
            this.args.putString("source", source.name)
            return this
        }
    }
    
    /**
     * Accessors that let the anonymous observer and callbacks reach this fragment's private state.
     */
    companion object {
        
        private fun getMergeAdapter(faveAllFragment: FaveAllFragment): FaveAllMergeAdapter? = faveAllFragment.mergeAdapter
        
        private fun presenterOf(faveAllFragment: FaveAllFragment): FaveAllPresenter = faveAllFragment.presenter
        
        private fun paginatedViewOf(faveAllFragment: FaveAllFragment): RecyclerPaginatedView? = faveAllFragment.getPaginatedView()
        
        private fun updateEmptyStateOf(faveAllFragment: FaveAllFragment) = faveAllFragment.updateEmptyState()
    }
    
    override fun scrollToTop(): Boolean {
        getRecyclerView()?.scrollToPosition(0)
        // Reports success even when there is no RecyclerView to scroll.
        return true
    }
    
    override fun refreshView() {
        super.refreshView()
    }
    
    // fragment layout
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.inflate(2131558840, container, false)
    
    fun showEntryMenu(anchorView: View?, entry: NewsEntry) {
        val faveEntryActionsMenuBuilder = FaveEntryActionsMenuBuilder
        // Passes the presenter along with the anchor and the entry.
        faveEntryActionsMenuBuilder.showMenu(anchorView, entry, presenter)
    }
    
    /**
     * The header adapter holds one item, which is the whole page list. The new page goes first: an
     * existing [B, C] becomes [A, B, C], and with no list yet the result is [A].
     */
    override fun showPage(page: FavePage) {
        val pageHeaderAdapter = pagesHeaderAdapter
        pageHeaderAdapter.list.getOrNull(0).let { it as? List<FavePage> }?.let { favePages ->
            pageHeaderAdapter.setItems(listOf(listOf(page).plus(favePages)))
        } ?: pageHeaderAdapter.setItems(listOf(listOf(page)))
        pageHeaderAdapter.notifyDataSetChanged()
        // Makes a hidden RecyclerView visible again once a page exists.
        getRecyclerView()?.let {
            if (it.visibility == View.GONE) {
                getRecyclerView()?.visibility = View.VISIBLE
            }
        }
    }
    
    override fun showEntries(entries: FaveItemsResponse, clear: Boolean) {
        // Extra is stored before the items are converted. Items that FaveConverter turns into null
        // are skipped, and clear empties the presenter before the new batch is added.
        presenter.setExtra(entries.getExtra())
        ArrayList<NewsEntry>().let { tmpRes ->
            entries.getItemsList().getItems().forEach { item: FaveItem ->
                FaveConverter.toNewsEntry(item, false).let { newsEntry ->
                    newsEntry?.let {
                        tmpRes.add(it)
                    }
                }
            }
            if (clear) {
                presenter.clear()
            }
            presenter.addEntries(tmpRes, null)
        }
    }
    
    /**
     * Drops every page whose owner uid equals the removed page's uid, so a null owner on both
     * sides also counts as a match. Nothing happens when the header has no list.
     */
    override fun removePage(page: FavePage) {
        pagesHeaderAdapter.let { adapter ->
            adapter.list.getOrNull(0).let { it as? List<FavePage> }?.filter { item ->
                item.getOwner()?.uid != page.getOwner()?.uid
            }?.let {
                if (it.isNotEmpty()) {
                    adapter.setItems(listOf(it))
                    adapter.notifyDataSetChanged()
                } else {
                    // With no pages left, the header item is removed and the whole merge adapter
                    // is refreshed, not only the header.
                    adapter.setItems(emptyList())
                    mergeAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
    
    override fun clearEntries() {
        // Resets the divider adapter to a single FaveEntries item.
        dividerAdapter.setItems(listOf(FaveEntries()))
    }
    
    override fun createAdapter(): RecyclerView.Adapter<*> {
        // Returning the cached adapter means the observer is registered only once.
        mergeAdapter?.let { return it }
        // The lambda fills the merge adapter's empty view from the presenter's type and tag and
        // the item count of the last response; that count is null before any response exists.
        return FaveAllMergeAdapter { view ->
            val faveUtils = FaveUtils
            val faveType = presenter.getType()
            faveType.let { type ->
                val tag = presenter.getTag()
                val response = presenter.getLastResponse()
                val itemsList = response?.getItemsList()
                val count = itemsList?.getCount()
                faveUtils.setupEmptyView(view, type, tag, count)
            }
        }.also {
            // The add order sets the order on screen: divider, pages header, entries, then the
            // empty-state row.
            it.addAdapter(dividerAdapter)
            it.addAdapter(pagesHeaderAdapter)
            it.addAdapter(getEntriesAdapter() as RecyclerView.Adapter<*>)
            it.addAdapter(emptyAdapter)
            it.registerAdapterDataObserver(adapterDataObserver)
            this@FaveAllFragment.mergeAdapter = it
        }
    }
    
    override fun createPresenter(): FaveAllPresenter = FaveAllPresenter(this)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the Builder arguments (tag and source) to the presenter after the base setup.
        presenter.onCreate(arguments)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            // The callbacks are attached only after super.onCreateView, once the paginated view
            // exists.
            getPaginatedView()?.setUiStateCallbacks(paginatedViewCallbacks)
        }
    }
    
    override fun reload() {
        // Reloads through the paginated view; does nothing when there is none.
        getPaginatedView()?.reload()
    }
    
}
