/*
 * Base class for list rows that keep the item they show. bind stores the item and then calls the
 * subclass's onBind, so item already holds the new value while onBind runs, and a null item is
 * stored and passed on as well.
 */
package com.vtosters.lite.ui.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one item of type [T].
 */
abstract class RecyclerHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    constructor(@LayoutRes layout: Int, parent: ViewGroup) :
        this(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    var item: T? = null
        private set

    val context: Context get() = itemView.context

    /**
     * Null while the row has no ViewGroup parent.
     */
    val parentView: ViewGroup? get() = itemView.parent as? ViewGroup

    fun bind(item: T?) {
        this.item = item
        onBind(item)
    }

    abstract fun onBind(item: T?)
}
