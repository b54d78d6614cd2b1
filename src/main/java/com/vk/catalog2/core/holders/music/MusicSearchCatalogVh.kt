/*
 * Music search screen that joins a search-query header with a paged list of search results.
 * Queries reach the results in two ways: through the header's query callback, which only runs
 * while the fragment is resumed, or through applyQuery, which goes through the header when
 * milkshakeEnabled is true and straight to the results otherwise. The searchQuery and referrer
 * fields are shared between these paths. createView must run before focus or touch handling can
 * happen. It registers this holder as the results' touch listener, so touching the list saves the
 * current query to the suggestion model.
 */
package com.vk.catalog2.core.holders.music

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.appbar.AppBarLayout
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.StringResources
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.holders.headers.CatalogSearchQueryViewHolder
import com.vk.catalog2.core.holders.headers.MilkshakeSearchQueryVh
import com.vk.catalog2.core.holders.headers.SearchQueryVh
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.catalog2.core.search.holders.SearchResultsVh
import com.vk.core.fragments.FragmentImpl
import com.vk.core.utils.VoiceUtils
import com.vk.lists.PaginationHelper
import com.vk.music.suggestions.MusicSuggestionModel

/**
 * Holder for music search.
 */
class MusicSearchCatalogVh(
    impl: FragmentImpl,
    configuration: CatalogConfiguration,
    params: CatalogEntryPointParams,
    factory: CatalogGetAudioSearchRequestFactory,
    private val milkshakeEnabled: Boolean,
    private val suggestionModel: MusicSuggestionModel,
    @LayoutRes layoutRes: Int
) : CatalogViewHolder, CatalogScrollableViewHolder, View.OnTouchListener {

    companion object Factory {
        /**
         * Builds the results chain. A reordering presenter on the events bus feeds one section
         * presenter, and that same section presenter is shared by the pagination helper, the
         * vertical list and the SearchResultsVh that wraps them.
         */
        private fun createSearchResults(
            configuration: CatalogConfiguration,
            factory: SearchRequestFactory,
            params: CatalogEntryPointParams,
            layoutRes: Int
        ): SearchResultsVh {
            val reorderingPresenter = CatalogReorderingPresenter(params.eventsBus())
            val sectionPresenter = CatalogSectionPresenter(factory, configuration.parser(), params, reorderingPresenter, false, null)
            val paginationHelper = PaginationHelper.createWithListener(sectionPresenter)
            val catalogRecyclerViewHolder = VerticalListVh(
                configuration,
                paginationHelper,
                sectionPresenter,
                params,
                layoutId = layoutRes
            )
            val searchResultsHolder = SearchResultsVh(
                factory,
                sectionPresenter,
                catalogRecyclerViewHolder
            )
            return searchResultsHolder
        }
    }

    private val searchQueryHolder: CatalogSearchQueryViewHolder
    /**
     * Last query sent to the results; onTouch saves this value as a suggestion.
     */
    private var searchQuery: String = ""
    /**
     * Set only by applyQuery and passed along with searches from the header's query callback; a
     * voice result resets it to null.
     */
    private var referrer: String? = null
    /**
     * Declared before the init block, so it already exists when the header's callbacks are
     * created.
     */
    private val searchResults = createSearchResults(configuration, factory, params, layoutRes)

    init {
        // The header callbacks, in order: a query search that keeps the referrer, closing the
        // fragment, starting voice search, and a second query search that sends no referrer.
        searchQueryHolder = MilkshakeSearchQueryVh(
            SearchQueryVh(
                StringResources.music_hint_search,
                { query ->
                    if (impl.isResumed) {
                        searchQuery = query
                        searchResults.search(query, referrer)
                    }
                },
                {
                    impl.finish()
                },
                {
                    VoiceUtils.startVoiceSearch(impl)
                },
                null,
                { query ->
                    searchResults.search(query)
                }
            )
        )
    }

    override fun onDestroy() {
        searchResults.onDestroy()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        suggestionModel.saveQuery(searchQuery)
        // Returning false leaves the touch unconsumed, so the list still handles scrolling
        // normally.
        return false
    }

    override fun createView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(LayoutResources.catalog_friends_layout, root, false) as ViewGroup
        // The header view is only inflated and attached to the app bar in milkshake mode;
        // otherwise the results fill the layout alone.
        if (milkshakeEnabled) {
            rootView.findViewById<AppBarLayout>(CatalogIds.vk_app_bar).addView(searchQueryHolder.createView(inflater, root, savedInstanceState))
        }
        rootView.addView(searchResults.createView(inflater, rootView, savedInstanceState))
        searchResults.setTouchListener(this)
        // Posting defers focusing until after the view is attached; getSearchView may be null, and
        // then nothing is focused.
        rootView.post {
            searchQueryHolder.getSearchView()?.setFocused()
        }
        return rootView
    }

    override fun unbind() {
        searchResults.unbind()
        searchQueryHolder.unbind()
    }

    fun onVoiceResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val query = VoiceUtils.getRecognizedText(requestCode, resultCode, data)
        // A null recognition result is ignored; a recognized phrase is applied with no referrer.
        if (query != null) {
            applyQuery(query, null)
        }
    }

    override fun bind(block: UIBlock) {
        searchResults.bind(block)
    }

    override fun scrollToTop() = searchResults.scrollToTop()

    /**
     * Apply search query through the query holder or directly to the search results
     */
    fun applyQuery(query: String, referrer: String?) {
        searchQuery = query
        this.referrer = referrer
        // Both fields are stored first, so if the header reports the query back through its query
        // callback, that search carries the same referrer.
        if (milkshakeEnabled) {
            searchQueryHolder.setQuery(query)
        } else {
            searchResults.search(query, referrer)
        }
    }
}
