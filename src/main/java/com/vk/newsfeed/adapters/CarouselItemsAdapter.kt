/*
 * Turns feed entries into fixed-width cards for a horizontal carousel, each showing the author and
 * up to three lines of text. Tapping a card that holds a Post opens that post with ref as the
 * referrer and "carousel" as the source.
 */
package com.vk.newsfeed.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.postsBridge
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.dpToPx
import com.vk.lists.SimpleAdapter
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * The cards of a horizontal carousel of feed entries; a tapped post opens, told of [ref].
 */
class CarouselItemsAdapter(private val ref: String) : SimpleAdapter<NewsEntry, CarouselItemsAdapter.CardHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardHolder(parent)

    override fun onBindViewHolder(holder: CardHolder, position: Int) = holder.bind(getItemAt(position))

    /** One card: the entry's author and text. */
    inner class CardHolder(parent: ViewGroup) :
        RecyclerHolder<NewsEntry>(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {

        private val ownerView = itemView.findViewById<TextView>(android.R.id.text1)
        private val textView = itemView.findViewById<TextView>(android.R.id.text2)

        init {
            // Width is 160 dp converted to pixels for the device, and height follows the text;
            // this replaces the params the inflate gave.
            itemView.layoutParams = ViewGroup.LayoutParams(parent.resources.dpToPx(160f), ViewGroup.LayoutParams.WRAP_CONTENT)
            // Entries that are not a Post are shown but ignore taps.
            itemView.setOnClickListener { (item as? Post)?.let { postsBridge().openPost(it).setReferrer(ref, "carousel").open(context) } }
        }

        override fun onBind(item: NewsEntry?) {
            ownerView.text = item?.owner?.name
            textView.text = item?.text
            textView.maxLines = 3
        }
    }
}
