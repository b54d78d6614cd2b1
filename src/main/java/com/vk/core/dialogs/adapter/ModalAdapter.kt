/*
 * A RecyclerView adapter whose rows all share one inflated layout. For each row, a ModalItemBinder
 * first builds a ViewReferrer of the row's views and later binds each item through it. The Builder
 * gathers the layout, inflater, binder, optional click listener and first items, checks the
 * required ones and returns a filled adapter.
 */
package com.vk.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * List adapter of popups and sheets: one row layout, one binder and a click listener per item.
 */
class ModalAdapter<Item> private constructor(
    @LayoutRes private val layoutId: Int,
    private val inflater: LayoutInflater,
    private val binder: ModalItemBinder<Item>,
    private val clickListener: OnItemClickListener<Item>?
) : RecyclerView.Adapter<ModalAdapter.ViewHolder>() {

    /** Told when a row is clicked. */
    interface OnItemClickListener<Item> {
        fun onItemClick(view: View, item: Item, position: Int)
    }

    /**
     * Holds the referrer made when the row was created, so bind reaches the same views on every
     * reuse.
     */
    class ViewHolder(view: View, val referrer: ViewReferrer) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<Item>()

    /**
     * Copies the items into the adapter's own list, so later changes to the given list show only
     * after another setItems; every row is then redrawn.
     */
    fun setItems(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        val holder = ViewHolder(view, binder.createViewReferrer(view))
        if (clickListener != null) {
            // The listener is set only when one was given, so without it rows take no clicks.
            view.setOnClickListener {
                // The position is read at click time, not at creation, because the holder is
                // reused for other rows; NO_POSITION, seen while the data changes, skips the
                // click.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(view, items[position], position)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        binder.bind(holder.referrer, items[position], position)
    }

    /** Builds a [ModalAdapter]; the layout and the binder are required. */
    class Builder<Item> {
        private var layoutId = 0
        private var inflater: LayoutInflater? = null
        private var binder: ModalItemBinder<Item>? = null
        private var clickListener: OnItemClickListener<Item>? = null
        private var items: List<Item> = emptyList()

        fun setLayout(@LayoutRes layoutId: Int, inflater: LayoutInflater) = apply {
            this.layoutId = layoutId
            this.inflater = inflater
        }

        fun setBinder(binder: ModalItemBinder<Item>) = apply { this.binder = binder }

        fun setClickListener(listener: OnItemClickListener<Item>) = apply { clickListener = listener }

        fun setItems(items: List<Item>) = apply { this.items = items }

        fun build(): ModalAdapter<Item> {
            // build throws IllegalStateException when setLayout or setBinder was missed; the
            // layout id itself is not checked.
            val inflater = checkNotNull(inflater) { "setLayout was not called" }
            val binder = checkNotNull(binder) { "setBinder was not called" }
            // The starting items go in through setItems, so they are copied like any later list.
            return ModalAdapter(layoutId, inflater, binder, clickListener).also { it.setItems(items) }
        }
    }
}
