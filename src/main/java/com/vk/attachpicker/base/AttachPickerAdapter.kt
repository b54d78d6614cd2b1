/*
 * Feeds picker rows to a list. It creates holders through the screen's AttachPickerInterfaces and
 * gives them the shared selection only while picking is allowed. A tap on a row goes back to the
 * interfaces with the row's item and its position.
 */
package com.vk.attachpicker.base

import android.view.ViewGroup
import com.vk.core.serialize.Serializer
import com.vk.lists.SimpleAdapter
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * The picker's rows; a tap picks the row's item while picking is allowed.
 */
class AttachPickerAdapter<T : Serializer.StreamParcelable, VH : RecyclerHolder<T>>(
    private val interfaces: AttachPickerInterfaces<T, VH>,
    private val selection: StreamParcelableSelection<T>
) : SimpleAdapter<T, VH>() {

    private var selectionAllowed = true
    private var searchEnabled = false
    private var totalCount = 0

    /**
     * Rebinds every row. Because the view type switches between 1 and 0 with this flag, the list
     * builds fresh holders, and these get the selection or null to match.
     */
    fun setSelectionAllowed(allowed: Boolean) {
        selectionAllowed = allowed
        notifyDataSetChanged()
    }

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    fun setSearchEnabled(enabled: Boolean) {
        searchEnabled = enabled
    }

    /**
     * Every row shares one type, so the type carries only the picking flag.
     */
    override fun getItemViewType(position: Int): Int = if (selectionAllowed) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        interfaces.createViewHolder(parent, if (selectionAllowed) selection else null)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItemAt(position) ?: return
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // The position is read at tap time because rows may have moved since binding. A
            // negative position means the row is leaving the list, so the tap is dropped.
            val index = holder.adapterPosition
            if (index >= 0) interfaces.onItemClick(items()[index], index)
        }
    }
}
