package com.vk.catalog2.core.search.holders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.lists.RecyclerPaginatedView

/**
 * The results of a catalog search, paged in [listVh]; each [search] loads them anew.
 */
class SearchResultsVh(
    private val factory: SearchRequestFactory,
    private val presenter: CatalogSectionPresenter,
    private val listVh: VerticalListVh
) : CatalogViewHolder, CatalogScrollableViewHolder {

    private var view: View? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        listVh.createView(inflater, container, savedInstanceState).also { view = it }

    /**
     * This is null before createView.
     */
    fun getPaginatedView(): View? = view

    /** [listener] sees the touches on the results before the list does. */
    fun setTouchListener(listener: View.OnTouchListener) {
        (view as? RecyclerPaginatedView)?.recyclerView?.setOnTouchListener(listener)
    }

    override fun bind(block: UIBlock) = listVh.bind(block)

    fun search(query: String, ref: String? = null) {
        // The query and ref are stored on the factory before the reload that follows.
        factory.setQuery(query, ref)
        refresh()
    }

    /** Shows no results until the next search loads. */
    fun clear() {
        // The copy keeps the list's id and other fields but has no blocks. With no list yet,
        // nothing happens.
        presenter.blockList()?.copy()?.let { it.setBlocks(emptyList()); presenter.setBlockList(it) }
    }

    /** Loads the results of the same query anew, e.g. with other filters. */
    fun refresh() = presenter.reload()

    override fun scrollToTop() = listVh.scrollToTop()

    override fun release() = listVh.release()
}
