/*
 * Wraps a SearchQueryVh with a fixed hint and no filters button, and gates typed queries on a
 * search-mode flag that is set from outside. On submit the text is dropped and only onSearch runs;
 * query changes reach onQuery only while setSearchMode(true) is in effect.
 */
package com.vk.catalog2.core.holders.headers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.R
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.view.search.ModernSearchView

/**
 * A search bar that fades in: the search key runs [onSearch]; in search mode each typed query
 * goes to [onQuery].
 */
class AnimSearchQueryVh(
    onSearch: () -> Unit,
    onBack: () -> Any,
    onVoice: () -> Unit,
    onQuery: (String) -> Unit
) : CatalogViewHolder {

    /**
     * False until setSearchMode(true) is called, so queries typed before then are dropped.
     */
    private var searchMode = false
    private val searchVh = SearchQueryVh(R.string.catalog_search_hint, { onSearch() }, onBack, onVoice, null, { if (searchMode) onQuery(it) })

    val searchView: ModernSearchView? get() = searchVh.getSearchView()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        searchVh.createView(inflater, container, savedInstanceState)

    fun setSearchMode(active: Boolean) {
        searchMode = active
    }

    override fun bind(block: UIBlock) = Unit

    override fun release() = searchVh.release()
}
