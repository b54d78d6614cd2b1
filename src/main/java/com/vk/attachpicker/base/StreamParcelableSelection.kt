/*
 * Keeps picked items in a LinkedHashSet, so they stay in the order they were picked and an equal
 * item is held once. The single listener hears only real changes. The list and Bundle forms copy
 * the items in picking order.
 */
package com.vk.attachpicker.base

import android.os.Bundle
import com.vk.core.serialize.Serializer

/**
 * The items picked so far, in the order they were picked.
 */
class StreamParcelableSelection<T : Serializer.StreamParcelable> {

    /** Told of every item picked or dropped. */
    interface SelectionListener<T> {
        fun onItemSelected(item: T)
        fun onItemDeselected(item: T)
    }

    private val items = LinkedHashSet<T>()
    private var listener: SelectionListener<T>? = null

    fun setListener(listener: SelectionListener<T>?) {
        this.listener = listener
    }

    fun add(item: T) {
        // Notifies only when the set grew: adding the same photo twice gives one onItemSelected.
        if (items.add(item)) listener?.onItemSelected(item)
    }

    fun remove(item: T) {
        if (items.remove(item)) listener?.onItemDeselected(item)
    }

    operator fun contains(item: T) = item in items

    fun size() = items.size

    fun toArrayList() = ArrayList(items)

    fun toBundle(key: String) = Bundle().apply { putParcelableArrayList(key, toArrayList()) }
}
