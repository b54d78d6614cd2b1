/*
 * Shows a post block's author, text and like count in a card and sends taps to the Callback: the
 * card opens the whole discover item and the more button opens the post menu. updateCounters can
 * be called on its own to refresh the likes without rebinding the text.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.R

/**
 * A post's card: author, text, likes and its menu button; a tap opens it in the full feed.
 */
class PostHolder(group: ViewGroup, callback: Callback) : BasePostHolder(R.layout.discover_post_item, group, callback) {

    private val ownerView = itemView.findViewById<TextView>(R.id.discover_post_owner)
    private val textView = itemView.findViewById<TextView>(R.id.discover_post_text)
    private val likesView = itemView.findViewById<TextView>(R.id.discover_post_likes)

    init {
        // item is read when the tap happens, so a listener set once in init follows whichever
        // block is bound later.
        itemView.setOnClickListener { item?.let { callback.openDiscoverItem(it, context) } }
        itemView.findViewById<TextView>(R.id.discover_post_more).setOnClickListener { view ->
            (item?.entry as? Post)?.let { callback.showPostMenu(view, it) }
        }
    }

    override fun onBind(item: DiscoverItem?) {
        val post = item?.entry as? Post
        ownerView.text = post?.owner?.name
        textView.text = post?.text
        updateCounters()
    }

    fun updateCounters() {
        val post = item?.entry as? Post
        likesView.text = post?.likesCount?.toString()
        // A null post or an unknown like state shows as not liked.
        likesView.isSelected = post?.isLiked == true
    }
}
