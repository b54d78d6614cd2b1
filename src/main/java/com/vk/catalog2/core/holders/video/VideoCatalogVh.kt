/*
 * Assembles a video catalog screen in which a state holder switches between a pager of catalog
 * tabs, a search results list, an error view and a progress view, with a search header, tab strip
 * and filter controls above them. The catalog presenter loads data and reports back through
 * setState and showError. The state holder then calls onStateChanged, which shows, hides or
 * disables the header, tabs and filters for the new state. The views nest from the outside in: the
 * filter holder wraps the hiding toolbar, which wraps the state holder, so createView inflates the
 * whole tree through the filter holder. The host must forward release, onDestroy, pause, resume
 * and voice results.
 */
package com.vk.catalog2.core.holders.video

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.StringResources
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.ErrorStateVh
import com.vk.catalog2.core.holders.common.HidingToolbarVh
import com.vk.catalog2.core.holders.common.OnConfigurationChangeListener
import com.vk.catalog2.core.holders.common.ProgressVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogErrorState as SwitchCatalogVhErrorState
import com.vk.catalog2.core.holders.containers.SwitchCatalogLoadingState as SwitchCatalogVhLoadingState
import com.vk.catalog2.core.holders.containers.SwitchCatalogSearchState as SwitchCatalogVhSearchState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import com.vk.catalog2.core.holders.containers.SwitchCatalogState as SwitchCatalogVhStateBase
import com.vk.catalog2.core.holders.containers.TabLayoutVh
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.holders.containers.ViewPagerVh
import com.vk.catalog2.core.holders.headers.CatalogSearchQueryViewHolder
import com.vk.catalog2.core.holders.headers.MilkshakeSearchQueryVh
import com.vk.catalog2.core.holders.headers.SearchQueryVh
import com.vk.catalog2.core.presenters.CatalogCatalogPresenter
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.catalog2.core.search.holders.SearchParamsViewHolder
import com.vk.catalog2.core.search.holders.SearchResultsVh
import com.vk.catalog2.video.VideoCatalogSearchRequestFactory
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.utils.VoiceUtils
import com.vk.lists.PaginationHelper

class VideoCatalogVh(
    impl: FragmentImpl,
    configuration: CatalogConfiguration,
    params: CatalogEntryPointParams
) : CatalogViewHolder,
    CatalogVh,
    OnConfigurationChangeListener,
    SwitchCatalogVh.StateListener,
    CatalogStatesViewHolder {

    /**
     * The same factory builds the search requests for searchResultsVh and supplies the params
     * object handed to the filter holder.
     */
    private val searchRequestFactory: VideoCatalogSearchRequestFactory = VideoCatalogSearchRequestFactory(configuration.parser())
    private val presenter = CatalogCatalogPresenter(configuration, params.eventsBus(), null)
    /**
     * The retry action on the error view asks the catalog presenter to load again.
     */
    private val errorVh: ErrorStateVh = ErrorStateVh(this) { presenter.reload() }
    private val progressVh: ProgressVh = ProgressVh()
    private val pagerVh: ViewPagerVh = ViewPagerVh(configuration, params)
    private val tabLayoutVh: TabLayoutVh = TabLayoutVh(pagerVh)
    private val searchResultsVh: SearchResultsVh = buildSearchResults(configuration, searchRequestFactory, params)

    private val searchQueryVh: CatalogSearchQueryViewHolder = MilkshakeSearchQueryVh(
        SearchQueryVh(
            StringResources.video_search_hint,
            {
                // A query submitted while the fragment is not resumed is ignored; otherwise the
                // search runs and the screen switches to search state.
                if (impl.isResumed) {
                    searchResultsVh.search(it)
                    setState(SwitchCatalogVhSearchState)
                }
            },
            {
                // Back press: leave search mode first, otherwise close the screen
                if (!cancelSearchIfActive()) {
                    impl.finish()
                }
                true
            },
            {
                // The screen enters search state before voice recognition starts, so the text that
                // later arrives through handleVoiceResult is shown in search mode.
                if (VoiceUtils.isVoiceSearchAvailable()) {
                    setState(SwitchCatalogVhSearchState)
                    VoiceUtils.startVoiceSearch(impl)
                } else {
                    ToastUtils.showToast(StringResources.voice_search_unavailable)
                }
            },
            {
                // searchParamsVh is declared further down, but the lambda reads it only when the
                // filter button is pressed, after construction has finished.
                searchParamsVh.showFilters()
            },
            {
                // Query changes re-run the search only while search state is already showing, so
                // typing in catalog state does not switch screens.
                if (statesVh.state is SwitchCatalogVhSearchState) {
                    searchResultsVh.search(it)
                }
            }
        )
    )

    /**
     * Passing this as the listener routes every transition of this holder into onStateChanged.
     */
    private val statesVh: CatalogStatesViewHolder = SwitchCatalogVh(
        pagerVh,
        searchResultsVh,
        errorVh,
        progressVh,
        this,
        LayoutResources.catalog_root_vh_layout_no_behaviour
    )

    private val toolbarVh: HidingToolbarVh = HidingToolbarVh(
        listOf(searchQueryVh, tabLayoutVh),
        statesVh
    )

    /**
     * The filter holder wraps toolbarVh and reads the results list lazily, because the list view
     * exists only after inflation.
     */
    private val searchParamsVh: SearchParamsViewHolder = VideoSearchParamsVh(
        toolbarVh,
        { searchResultsVh.getPaginatedView()!! },
        { searchResultsVh.refresh() },
        searchRequestFactory.searchParams()
    ).also { paramsVh ->
        paramsVh.setResultListener { visible ->
            searchQueryVh.updateParamsButton(statesVh.state is SwitchCatalogVhSearchState, paramsVh.hasActiveFilters())
            // While the filters are visible the navigation shadow is hidden, and it is shown again
            // when they close.
            updateNavigationShadow(!visible)
        }
    }

    private fun updateNavigationShadow(shouldShowShadow: Boolean) {
        val intent = Intent("show_hide_navigation_shadow_event").apply {
            putExtra("show", shouldShowShadow)
        }
        // The broadcast is local to the app and carries only the show flag under a fixed action
        // name, so any receiver must register for that exact action.
        LocalBroadcastManager.getInstance(AppContextHolder.context).sendBroadcast(intent)
    }

    private fun buildSearchResults(
        configuration: CatalogConfiguration,
        factory: SearchRequestFactory,
        params: CatalogEntryPointParams
    ): SearchResultsVh {
        // Search gets its own section presenter and pagination helper, separate from the catalog
        // presenter that loads the tabs.
        val reorderingPresenter = CatalogReorderingPresenter(params.eventsBus())
        val sectionPresenter = CatalogSectionPresenter(factory, configuration.parser(), params, reorderingPresenter, false, null)
        val builder = PaginationHelper.createWithListener(sectionPresenter)
        return SearchResultsVh(
            factory,
            sectionPresenter,
            VerticalListVh(
                configuration,
                builder,
                sectionPresenter,
                params,
                layoutId = LayoutResources.catalog_list_vertical_with_appbar_behaviour
            )
        )
    }

    override fun createView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = searchParamsVh.createView(inflater, group, bundle)
        // Attaching is posted to the view's queue, so the presenter starts only after createView
        // has returned the inflated tree.
        view.post {
            presenter.attach(this)
        }
        if (Screen.isTablet()) {
            searchQueryVh.focus()
        }
        // The screen starts in loading state, and onStateChanged disables the search field until
        // loading ends.
        setState(SwitchCatalogVhLoadingState)
        return view
    }

    override fun release() {
        toolbarVh.release()
        presenter.release()
    }

    fun handleVoiceResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When getRecognizedText returns null, the query stays unchanged; recognized text is set
        // as the query.
        VoiceUtils.getRecognizedText(requestCode, resultCode, data)?.let { searchQueryVh.setQuery(it) }
    }

    override fun bind(block: UIBlock) = toolbarVh.bind(block)

    override fun getState(): SwitchCatalogVhStateBase = statesVh.state

    override fun updateQuery(query: String) = statesVh.updateQuery(query)

    override fun setState(newState: SwitchCatalogVhStateBase) {
        // Returning early keeps statesVh from being asked to enter the state it already holds.
        if (newState == statesVh.state) {
            return
        }
        statesVh.setState(newState)
    }

    override fun showError(e: Throwable) = setState(SwitchCatalogVhErrorState(e))

    override fun onStateChanged(newState: SwitchCatalogVhStateBase) {
        val isSearchQueryVisible = newState is SwitchCatalogVhSearchState

        // Leaving search state clears focus from the search view and hides the keyboard after a 50
        // ms delay.
        if (!isSearchQueryVisible) {
            searchQueryVh.getSearchView()?.let {
                it.resetFocus()
                it.hideKeyboardDelayed(50L)
            }
        }

        // For example, an error state hides the header and the tabs and turns the filters off,
        // while the loading state keeps the header visible but disables its field.
        when (newState) {
            is SwitchCatalogVhErrorState -> searchQueryVh.hide()
            else -> searchQueryVh.show()
        }
        searchQueryVh.getSearchView()?.isEnabled = newState !is SwitchCatalogVhLoadingState

        when (newState) {
            is SwitchCatalogVhState -> tabLayoutVh.show()
            else -> tabLayoutVh.hide()
        }

        // Filter controls are offered only in search state.
        searchParamsVh.setParamsVisible(isSearchQueryVisible)
    }

    override fun onDestroy() = toolbarVh.onDestroy()

    override fun onConfigurationChanged() = toolbarVh.onConfigurationChanged()

    fun onPause() = pagerVh.onPause()

    fun onResume() = pagerVh.onResume()

    /**
     * Returns true when search was active and has now been left for catalog state, which lets the
     * back handler consume the press instead of finishing the screen.
     */
    fun cancelSearchIfActive(): Boolean {
        return if (statesVh.state is SwitchCatalogVhSearchState) {
            setState(SwitchCatalogVhState)
            searchQueryVh.updateParamsButton(false, false)
            true
        } else {
            false
        }
    }
}
