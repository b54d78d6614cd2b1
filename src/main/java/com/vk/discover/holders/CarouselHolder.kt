/*
 * Shows a discover item's carousel as a title, a more button and a horizontal list that is wired
 * to one adapter at construction. Each bind fills the title, button text and items, then reports a
 * block view with the carousel's track code. Tapping the button runs the button's action, logs an
 * analytics event and, for games carousels, also tracks a games click.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vk.dto.discover.DiscoverItem
import com.vk.extensions.findView
import com.vk.extensions.perform
import com.vk.newsfeed.adapters.CarouselItemsAdapter
import com.vtosters.lite.R
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.Games

class CarouselHolder(group: ViewGroup, private val blockType: String) : BaseDiscoverHolder(
    R.layout.discover_carusel_item, group
) {
    private val itemsAdapter = CarouselItemsAdapter("discover_block")
    private val titleView = itemView.findView<TextView>(R.id.discover_carousel_title)
    /**
     * The handler reads item when the click happens, so it acts on the most recently bound item. A
     * missing carousel, button or action skips perform, but the analytics event is still sent,
     * with a null track code.
     */
    private val moreButton = itemView.findView<TextView>(R.id.discover_carousel_button).apply {
        setOnClickListener {
            item?.carousel?.button?.action?.let {
                it.perform(context)
            }
            Analytics
                .event("feed_carousel_click_more_button")
                .put("track_code", item?.carousel?.trackCode)
                .send()
            onMoreClicked()
        }
    }

    override fun onBind(item: DiscoverItem?) {
        this.titleView.text = item?.carousel?.getTitle()
        this.moreButton.text = item?.carousel?.button?.text
        // A null carousel binds an empty list, so no items from an earlier bind stay visible.
        itemsAdapter.setItems(item?.carousel?.items ?: emptyList())
        BaseDiscoverHolder.trackBlockView(blockType, item?.carousel?.trackCode, adapterPosition, "discover")
    }

    private fun onMoreClicked() {
        if (blockType == "games_carousel") Games.trackMoreClick("discover_block")
    }

    init {
        with(itemView.findView<RecyclerView>(R.id.carousel_recycler_view)) {
            adapter = itemsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(CarouselItemDecoration())
        }
    }
}
