/*
 * Base holder that shows a discover item as a titled vertical list. Subclasses choose which
 * entries to pull from the item and build one holder per entry, and the inner adapter delegates
 * holder creation to them. Each bind clears and refills the list, then sets the title and hides it
 * when it is empty.
 */
package com.vk.discover.holders

import android.view.ViewGroup
import android.widget.TextView

import com.vk.extensions.setVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vk.dto.discover.DiscoverItem
import com.vk.lists.SimpleAdapter
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

import me.grishka.appkit.utils.V

abstract class GroupItemsHolder<ItemType, ItemHolder : RecyclerHolder<ItemType>>(
    group: ViewGroup,
    recyclerBottomPadding: Int
) : BaseDiscoverHolder(R.layout.discover_title_item, group) {
    private val adapter = ItemsAdapter()
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycle)
    private val titleView = itemView.findViewById<TextView>(R.id.text)

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        // Turning nested scrolling off leaves scroll gestures to the enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false)
        val left = itemView.paddingLeft
        val top = itemView.paddingTop
        // Left, top and right padding stay as laid out. The bottom padding becomes 4dp plus
        // recyclerBottomPadding, which is added unconverted.
        itemView.setPadding(left, top, itemView.paddingRight, V.dp(4f) + recyclerBottomPadding)
    }

    abstract fun getItems(item: DiscoverItem?): List<ItemType>?

    abstract fun createItemHolder(group: ViewGroup): ItemHolder

    override fun onBind(item: DiscoverItem?) {
        // Clearing first means a null item or a null list of entries leaves the list empty instead
        // of keeping the previous entries.
        adapter.clear()
        getItems(item)?.let {
            adapter.appendItems(it)
        }
        titleView.text = item?.getTitle()
        titleView.setVisible(item?.getTitle()?.isNotEmpty() == true)
    }

    private inner class ItemsAdapter : SimpleAdapter<ItemType, ItemHolder>() {
        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(getItemAt(position))
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ItemHolder {
            return createItemHolder(group)
        }
    }
}
