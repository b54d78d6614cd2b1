/*
 * Builds the friends catalog screen: a toolbar and an animated search header sit above a
 * switchable body that shows a pager, search results, an error or progress. createView builds the
 * views through hidingToolbarVh, subscribes to analytics and shows progress, then attaches the
 * presenter in a post on the new view. Every state change goes through setState, which skips
 * repeats, and comes back through onStateChanged, which syncs search mode, the search view,
 * toolbar visibility and analytics. release undoes the toolbar holder, the presenter and the
 * analytics subscription.
 */
package com.vk.catalog2.core.holders.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import friends.catalog.search.api.FriendsCatalogSearchRequestFactory

import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.StringResources
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.cache.CatalogSerializerCache
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.common.ErrorStateVh
import com.vk.catalog2.core.holders.common.HidingToolbarVh
import com.vk.catalog2.core.holders.common.OnConfigurationChangeListener
import com.vk.catalog2.core.holders.common.ProgressVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogState as SwitchCatalogBaseState
import com.vk.catalog2.core.holders.containers.SwitchCatalogErrorState
import com.vk.catalog2.core.holders.containers.SwitchCatalogLoadingState as SwitchCatalogProgressState
import com.vk.catalog2.core.holders.containers.SwitchCatalogSearchState as SwitchCatalogSearchResultsState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.holders.containers.ViewPagerVh
import com.vk.catalog2.core.holders.headers.AnimSearchQueryVh
import com.vk.catalog2.core.holders.headers.ToolbarVh
import com.vk.catalog2.core.presenters.CatalogCatalogPresenter
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.catalog2.core.events.analytics.CatalogAnalyticsEvent
import com.vk.catalog2.core.search.holders.SearchResultsVh
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.ToastUtils
import com.vk.core.utils.VoiceUtils
import com.vk.lists.PaginationHelper

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * isRoot reaches ToolbarVh only in negated form; title and the toolbar layout are passed to it
 * unchanged.
 */
class FriendsCatalogVh(impl: FragmentImpl,
                       configuration: CatalogConfiguration,
                       private val params: CatalogEntryPointParams,
                       title: String,
                       isRoot: Boolean)
    : CatalogVh, CatalogScrollableViewHolder, OnConfigurationChangeListener,
        SwitchCatalogVh.StateListener, CatalogStatesViewHolder {
    /**
     * Assigned in init rather than inline because its callbacks call setState, closeSearchIfActive
     * and searchResultsVh, which are declared above the init block.
     */
    private val searchQueryVh: AnimSearchQueryVh
    /**
     * Non-null only from createView until release; release disposes it and sets it back to null.
     */
    private var analyticsDisposable: Disposable? = null
    /**
     * Holds the current state, so getState, scrollToTop and closeSearchIfActive all read it from
     * here.
     */
    private val switchCatalogVh: CatalogStatesViewHolder
    private val hidingToolbarVh: HidingToolbarVh
    private val toolbarVh: ToolbarVh = ToolbarVh(params.onClickListener, params.eventsBus(), title,
            LayoutResources.catalog_toolbar_friends, !isRoot)
    /**
     * One factory is shared by searchResultsVh and the section presenter built for it in
     * createSearchResults.
     */
    private val searchRequestFactory = FriendsCatalogSearchRequestFactory(configuration.parser())
    private val searchResultsVh: SearchResultsVh = createSearchResults(configuration, searchRequestFactory, params = params)
    private val viewPagerVh: ViewPagerVh = ViewPagerVh(configuration, params)
    private val progressVh: ProgressVh = ProgressVh()
    /**
     * Its cache is stored under the "friends_catalog_data" key.
     */
    private val catalogPresenter: CatalogCatalogPresenter = CatalogCatalogPresenter(configuration,
            params.eventsBus(), null, CatalogSerializerCache("friends_catalog_data"))

    /**
     * The retry action on the error screen reloads the whole catalog through the presenter.
     */
    private val errorStateVh: ErrorStateVh = ErrorStateVh(this, { catalogPresenter.reload() })
    /**
     * Ignored unless the fragment is resumed; otherwise it switches to search results and searches
     * the current query, or an empty string when there is no search view.
     */
    private val onSearchIconClicked = {
        if (impl.isResumed) {
            setState(SwitchCatalogSearchResultsState)
            searchResultsVh.search(searchQueryVh.searchView?.query ?: "")
        }
    }

    init {
        // The callbacks are passed in this order: search icon, back, voice and query change. The
        // back callback always returns true; it closes search, or finishes the fragment when
        // search was not open.
        searchQueryVh = AnimSearchQueryVh(
                onSearchIconClicked,
                {
                    if (!closeSearchIfActive()) {
                        impl.finish()
                    }
                    true
                },
                {
                    // When voice search is unavailable, only a toast is shown and the state stays
                    // as it was.
                    if (VoiceUtils.isVoiceSearchAvailable()) {
                        setState(SwitchCatalogSearchResultsState)
                        VoiceUtils.startVoiceSearch(impl)
                    } else {
                        ToastUtils.showToast(StringResources.voice_search_unavailable)
                    }
                },
                { query: String -> searchResultsVh.search(query) }
        )

        // Passing this as the listener routes state changes back into onStateChanged.
        switchCatalogVh = SwitchCatalogVh(
                viewPagerVh,
                searchResultsVh,
                errorStateVh,
                progressVh,
                this
        )

        // The toolbar and search header are stacked above switchCatalogVh. View creation, binding,
        // release, destroy and configuration changes are all delegated to this holder.
        hidingToolbarVh = HidingToolbarVh(listOf(toolbarVh, searchQueryVh),
                switchCatalogVh)

    }

    // Reports every catalog analytics event to the analytics helper
    private fun subscribeToAnalytics() {
        // Only CatalogAnalyticsEvent instances pass the filter, and onEvent is called with no
        // arguments, so the event's contents are not forwarded.
        analyticsDisposable = params.eventsBus().events().ofType(CatalogAnalyticsEvent::class.java).subscribe(Consumer {
            params.analyticsHelper?.onEvent()
        })
    }

    override fun scrollToTop() {
        // In the pager state the pager scrolls. In progress or error states nothing happens.
        when (switchCatalogVh.state) {
            is SwitchCatalogSearchResultsState -> searchResultsVh.scrollToTop()
            is SwitchCatalogVhState -> viewPagerVh.scrollToTop()
            else -> Unit
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = hidingToolbarVh.createView(inflater, container, savedInstanceState).also {
            hidingToolbarVh.setHidingEnabled(true)
            // Attaching is deferred to a post on the new view, so the presenter only starts after
            // createView has returned and the hierarchy exists; attaching inline could deliver
            // results before the progress state below is set.
            it.post { catalogPresenter.attach(this) }
        }
        subscribeToAnalytics()
        // The order matters here: this runs before the posted attach, so progress is shown first
        // and the presenter's results replace it.
        setState(SwitchCatalogProgressState)
        return view
    }

    override fun release() {
        hidingToolbarVh.release()
        catalogPresenter.release()
        // Because of the safe call, a second release skips dispose.
        analyticsDisposable?.dispose()
        analyticsDisposable = null
    }

    override fun bind(block: UIBlock) = hidingToolbarVh.bind(block)

    override fun setState(state: SwitchCatalogBaseState) {
        // Repeated requests stop here. For example, tapping the search icon twice switches state
        // once, although onSearchIconClicked still runs the search both times.
        if (switchCatalogVh.state == state) return
        switchCatalogVh.setState(state)
    }

    override fun showError(e: Throwable) {
        setState(SwitchCatalogErrorState(e))
    }

    override fun onStateChanged(state: SwitchCatalogBaseState) {
        // Leaving search clears the query and hides the keyboard, so a later search starts empty.
        val isSearchActive = state is SwitchCatalogSearchResultsState
        if (!isSearchActive) {
            searchQueryVh.searchView?.apply {
                clearQuery()
                hideKeyboard()
            }
        }
        searchQueryVh.setSearchMode(isSearchActive)
        // Search input is disabled only while the progress state is shown.
        searchQueryVh.searchView?.isEnabled = state !is SwitchCatalogProgressState
        // The regular toolbar is hidden while search is active.
        hidingToolbarVh.setToolbarVisible(!isSearchActive, true)
        params.analyticsHelper?.onSearchModeChanged(isSearchActive)
    }

    override fun updateQuery(query: String) = switchCatalogVh.updateQuery(query)

    /**
     * Returns true when it handled the back press by returning to the pager state. The back
     * callback in init finishes the fragment when this returns false.
     */
    fun closeSearchIfActive(): Boolean {
        return if (switchCatalogVh.state is SwitchCatalogSearchResultsState) {
            setState(SwitchCatalogVhState)
            true
        } else false
    }

    override fun getState(): SwitchCatalogBaseState = switchCatalogVh.state

    override fun onDestroy() {
        hidingToolbarVh.onDestroy()
    }

    override fun onConfigurationChanged() = hidingToolbarVh.onConfigurationChanged()

    companion object {
        // Wires the search list: a section presenter fed by the shared request factory, with a
        // reordering presenter on the same events bus. A pagination helper listens to that
        // presenter, and the vertical list uses the appbar-behaviour layout.
        private fun createSearchResults(configuration: CatalogConfiguration,
                                        searchRequestFactory: SearchRequestFactory,
                                        params: CatalogEntryPointParams): SearchResultsVh {
            val sectionPresenter = CatalogSectionPresenter(searchRequestFactory,
                    configuration.parser(),
                    params,
                    CatalogReorderingPresenter(params.eventsBus()),
                    false,
                    null)
            val paginationHelperBuilder = PaginationHelper.createWithListener(sectionPresenter)
            return SearchResultsVh(searchRequestFactory,
                    sectionPresenter, VerticalListVh(configuration,
                    paginationHelperBuilder,
                    sectionPresenter,
                    params,
                    layoutId = LayoutResources.catalog_list_vertical_with_appbar_behaviour))
        }
    }
}
