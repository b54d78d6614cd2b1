/*
 * Supplies discover blocks to a RecyclerView: an item's template ordinal is its view type, which
 * onCreateViewHolder maps back to a holder class, and every holder is bound through
 * RecyclerHolder. Posts take uiConfig.postSpan of two spans, every other block the whole row. The
 * RecyclerView is kept only while attached, for holder lookup and carousel resets, and attach and
 * recycle events are forwarded to the registered observers.
 */
package com.vk.discover

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.articles.preload.WebCacheRecyclerViewHelper
import com.vk.discover.holders.AdsCompactHolder
import com.vk.discover.holders.BasePostHolder
import com.vk.discover.holders.CarouselHolder
import com.vk.discover.holders.FriendsHolder
import com.vk.discover.holders.PostHolder
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.LatestNewsItem
import com.vk.lists.SimpleAdapter
import com.vk.audioipc.core.AudioPlayer
import com.vk.newsfeed.adapters.RecyclerViewObserver
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * The rows of a discover feed, one holder per block template, in a grid of two spans.
 */
class DiscoverAdapter(
    private val callback: BasePostHolder.Callback,
    private val uiConfig: DiscoverUiConfig,
    @Suppress("UNUSED_PARAMETER") playerModel: AudioPlayer,
    @Suppress("UNUSED_PARAMETER") skipHeaderViewMod: Boolean
) : SimpleAdapter<DiscoverItem, RecyclerView.ViewHolder>(), WebCacheRecyclerViewHelper.ArticleUrlProvider {

    /**
     * Called in the order added; the list allows duplicates, so an observer added twice is called
     * twice.
     */
    private val observers = ArrayList<RecyclerViewObserver>()
    private var recyclerView: RecyclerView? = null

    fun addObserver(observer: RecyclerViewObserver) {
        observers.add(observer)
    }

    /**
     * With DiscoverUiConfig a post gets 1 span in grid mode and 2 in list mode; a missing item
     * counts as a full row.
     */
    fun getSpanSize(position: Int) = if (getItemAt(position)?.template == DiscoverItem.Template.POST) uiConfig.postSpan else 2

    fun findHolder(position: Int) = recyclerView?.findViewHolderForAdapterPosition(position)

    /** Brings the carousels back to their first cards. */
    fun onScrollToTop() {
        // Nothing happens while detached; only children currently laid out are reset, and a child
        // without a carousel_recycler_view is skipped.
        val list = recyclerView ?: return
        (0 until list.childCount).forEach { list.getChildAt(it).findViewById<RecyclerView>(R.id.carousel_recycler_view)?.scrollToPosition(0) }
    }

    override fun articleUrlAt(position: Int) = (getItemAt(position)?.entry as? LatestNewsItem)?.link

    /**
     * A missing item maps to view type 0.
     */
    override fun getItemViewType(position: Int) = getItemAt(position)?.template?.ordinal ?: 0

    /**
     * Indexes the template values by the type from getItemViewType, so both must keep using the
     * ordinal; CAROUSEL and GROUP share CarouselHolder and differ only in the string passed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (DiscoverItem.Template.values()[viewType]) {
            DiscoverItem.Template.POST -> PostHolder(parent, callback)
            DiscoverItem.Template.CAROUSEL -> CarouselHolder(parent, "discover_carousel")
            DiscoverItem.Template.GROUP -> CarouselHolder(parent, "discover_group")
            DiscoverItem.Template.FRIENDS -> FriendsHolder(parent)
            DiscoverItem.Template.ADS_COMPACT -> AdsCompactHolder(parent)
        }

    /**
     * The generic argument is unchecked at runtime; only the cast to RecyclerHolder itself is
     * checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecyclerHolder<DiscoverItem>).bind(getItemAt(position))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = observers.forEach { it.onViewAttached(holder) }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = observers.forEach { it.onViewRecycled(holder) }
}
