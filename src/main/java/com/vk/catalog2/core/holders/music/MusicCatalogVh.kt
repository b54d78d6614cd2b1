/*
 * Builds the music catalog screen: a hiding toolbar with a search field and tabs sits over a
 * switcher that shows the tab pager, search results, an error view or progress. Typed queries,
 * voice results and a starting query all run through the search results view and move the switcher
 * to the search state, and dismissing search returns it to the pager state. Each switcher state
 * change comes back through onStateChanged, which shows, hides or enables the search field and
 * tabs to match. A catalog presenter attached after view creation supplies the catalog blocks, and
 * touching the search results stores the current query as a suggestion.
 */
package com.vk.catalog2.core.holders.music

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.common.ErrorStateVh
import com.vk.catalog2.core.holders.common.HidingToolbarVh
import com.vk.catalog2.core.holders.common.OnConfigurationChangeListener
import com.vk.catalog2.core.holders.common.ProgressVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogErrorState
import com.vk.catalog2.core.holders.containers.SwitchCatalogLoadingState
import com.vk.catalog2.core.holders.containers.SwitchCatalogSearchState
import com.vk.catalog2.core.holders.containers.SwitchCatalogState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import com.vk.catalog2.core.holders.containers.TabLayoutVh
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.holders.containers.ViewPagerVh
import com.vk.catalog2.core.holders.headers.CatalogSearchQueryViewHolder
import com.vk.catalog2.core.holders.headers.MilkshakeSearchQueryVh
import com.vk.catalog2.core.holders.headers.SearchQueryVh
import com.vk.catalog2.core.presenters.CatalogCatalogPresenter
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.catalog2.core.search.holders.SearchResultsVh
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.utils.VoiceUtils
import com.vk.lists.PaginationHelper
import com.vk.music.suggestions.MusicSuggestionModel

class MusicCatalogVh(
    fragment: FragmentImpl,
    configuration: CatalogConfiguration,
    params: CatalogEntryPointParams,
    searchRequestFactory: CatalogGetAudioSearchRequestFactory,
    private val suggestionModel: MusicSuggestionModel,
    private val searchQuery: String?
) : CatalogVh,
        CatalogScrollableViewHolder,
        OnConfigurationChangeListener,
        View.OnTouchListener,
        SwitchCatalogVh.StateListener,
        CatalogStatesViewHolder {

    private val pagerVh = ViewPagerVh(configuration, params)
    private val searchResultsVh: SearchResultsVh = createSearchResults(configuration, searchRequestFactory, params)
    private val searchQueryVh: CatalogSearchQueryViewHolder = MilkshakeSearchQueryVh(
        SearchQueryVh(
            R.string.music_hint_search,
            { query ->
                if (fragment.isResumed()) {
                    setState(SwitchCatalogSearchState)
                    this.query = query
                    // The current searchRef is reused, so a ref set by the last search() call
                    // carries over to typed queries until the sixth callback clears it.
                    searchResultsVh.search(query, searchRef)
                    hidingToolbarVh.showToolbar(true, true)
                }
            },
            {
                // The back action closes search if it is open and otherwise finishes the fragment.
                // It returns true in both cases.
                if (!dismissSearch()) {
                    fragment.finish()
                }
                true
            },
            {
                // If voice search is unavailable, only a toast is shown. Otherwise old results are
                // cleared and the search state is entered before the recognizer starts, and the
                // recognized text arrives later in onActivityResult.
                when {
                    !VoiceUtils.isVoiceSearchAvailable() -> ToastUtils.showToast(R.string.voice_search_unavailable)
                    else -> {
                        searchResultsVh.clear()
                        setState(SwitchCatalogSearchState)
                        VoiceUtils.startVoiceSearch(fragment)
                    }
                }
            },
            null,
            {
                // This runs the search again with the given text only while search is showing, and
                // drops the ref first.
                if (switchVh.getState() is SwitchCatalogSearchState) {
                    searchRef = null
                    searchResultsVh.search(it, searchRef)
                }
            }
        )
    )
    /**
     * Retry reads presenter only when it is clicked, after construction, so it is fine that
     * presenter is declared on the next line.
     */
    private val errorVh = ErrorStateVh(this, { presenter.reload() })
    private val presenter: CatalogCatalogPresenter = CatalogCatalogPresenter(configuration, params.eventsBus(), null)
    private val tabLayoutVh = TabLayoutVh(pagerVh)
    private val progressVh = ProgressVh()
    private val switchVh: CatalogStatesViewHolder =
            SwitchCatalogVh(
                pagerVh,
                searchResultsVh,
                errorVh,
                progressVh,
                this
            )
    /**
     * The query callbacks above use hidingToolbarVh before this declaration. They only run after
     * construction, when the field is already set.
     */
    private val hidingToolbarVh = HidingToolbarVh(listOf(searchQueryVh, tabLayoutVh), switchVh)

    /**
     * Holds the last searched text, which onTouch saves as a suggestion.
     */
    private var query = ""
    private var searchRef: String? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ret = hidingToolbarVh.createView(inflater, container, savedInstanceState)
        ret.post { presenter.attach(this) }

        // On tablets the search field takes focus immediately.
        if (Screen.isTablet()) {
            searchQueryVh.focus()
        }

        searchResultsVh.setTouchListener(this)
        // A starting query from the constructor is searched at once, with no ref.
        searchQuery?.also {
            search(it, null)
            setState(SwitchCatalogSearchState)
        }

        setState(SwitchCatalogLoadingState)
        return ret
    }

    override fun release() {
        hidingToolbarVh.release()
        presenter.release()
    }

    override fun bind(block: UIBlock) {
        hidingToolbarVh.bind(block)
    }

    override fun setState(state: SwitchCatalogState) {
        // Setting the state that is already shown does nothing.
        if (switchVh.getState() == state) return
        switchVh.setState(state)
    }

    override fun showError(e: Throwable) {
        setState(SwitchCatalogErrorState(e))
    }

    override fun getState(): SwitchCatalogState = switchVh.getState()

    override fun onStateChanged(state: SwitchCatalogState) {
        // When leaving search, the keyboard is hidden except when the new state is loading, and
        // focus is cleared after 50 ms in both cases.
        if (state !is SwitchCatalogSearchState) {
            searchQueryVh.getSearchView()?.also {
                if (state !is SwitchCatalogLoadingState) it.hideKeyboard()
                it.clearFocusDelayed(50L)
            }
        }

        when (state) {
            is SwitchCatalogErrorState -> searchQueryVh.hide()
            else -> searchQueryVh.show()
        }

        // The search field is disabled while loading.
        searchQueryVh.getSearchView()?.setEnabled(state !is SwitchCatalogLoadingState)

        // Tabs are visible only in the pager state.
        when (state) {
            is SwitchCatalogVhState -> tabLayoutVh.show()
            else -> tabLayoutVh.hide()
        }
    }

    override fun showMessage(message: String) {
        switchVh.showMessage(message)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A voice result is used only while search is showing. Recognized text starts a search;
        // null text returns to the pager state.
        val text = VoiceUtils.getRecognizedText(requestCode, resultCode, data)
        if (switchVh.getState() is SwitchCatalogSearchState) {
            if (text != null) {
                search(text, null)
            } else {
                setState(SwitchCatalogVhState)
            }
        }
    }

    override fun scrollToTop() {
        // Scrolls whichever content is visible. In the loading and error states nothing scrolls.
        with(switchVh.getState()) {
            when (this) {
                is SwitchCatalogSearchState -> searchResultsVh.scrollToTop()
                is SwitchCatalogVhState -> pagerVh.scrollToTop()
                else -> Unit
            }
        }
    }

    override fun onConfigurationChanged() {
        hidingToolbarVh.onConfigurationChanged()
    }

    /**
     * @return true - если был выеден поиск, иначе false
     */
    fun dismissSearch(): Boolean {
        // After switching back to the pager, the query text is emptied as well.
        return if (switchVh.getState() is SwitchCatalogSearchState) {
            setState(SwitchCatalogVhState)
            searchQueryVh.setQuery("")
            true
        } else false
    }

    /**
     * Stores the query and ref so that later typed queries reuse the ref, and reveals the toolbar
     * so the field shows the query.
     */
    fun search(query: String, ref: String?) {
        this.query = query
        searchRef = ref
        searchQueryVh.setQuery(query)
        searchResultsVh.search(query, ref)
        hidingToolbarVh.showToolbar(true, true)
    }

    private fun createSearchResults(
            configuration: CatalogConfiguration,
            searchRequestFactory: SearchRequestFactory,
            params: CatalogEntryPointParams
    ): SearchResultsVh {
        // Search results get their own section presenter and reordering presenter on the same
        // events bus, fed by searchRequestFactory. The pagination helper builder listens to that
        // presenter.
        val reorderingPresenter = CatalogReorderingPresenter(params.eventsBus())
        val presenter = CatalogSectionPresenter(searchRequestFactory, configuration.parser(), params, reorderingPresenter, false, null)
        val paginationHelperBuilder = PaginationHelper.createWithListener(presenter)
        return SearchResultsVh(
                searchRequestFactory,
                presenter,
                VerticalListVh(
                    configuration,
                    paginationHelperBuilder,
                    presenter,
                    params,
                    layoutId = R.layout.catalog_list_vertical_with_appbar_behaviour)
        )
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Any touch on the results saves the current query. Returning false leaves the touch
        // unconsumed, so the list still handles it normally.
        suggestionModel.saveQuery(query)
        return false
    }

    companion object
}
