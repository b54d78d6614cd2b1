/*
 * Keeps a RecyclerView adapter's items in its own list and sends the matching change notification
 * after each edit, so subclasses only have to bind views.
 */
package com.vk.lists

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter over a plain list of items.
 */
abstract class SimpleAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private val items = ArrayList<T>()

    /**
     * Both this and list expose the backing list itself, so they show later edits.
     */
    fun items(): List<T> = items

    val list: List<T> get() = items

    fun getItemAt(position: Int): T? = items.getOrNull(position)

    override fun getItemCount() = items.size

    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun appendItems(newItems: List<T>) {
        val start = items.size
        items.addAll(newItems)
        // The inserted range starts at the old size; for example, 3 items plus 2 new ones notify
        // positions 3 and 4.
        notifyItemRangeInserted(start, newItems.size)
    }

    fun removeItemAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
