package com.vk.attachpicker.base

import android.view.ViewGroup
import com.vk.core.util.ItemClickListener
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * What a picker screen gives its list: the rows and whether they can be picked.
 */
interface AttachPickerInterfaces<T, VH : RecyclerHolder<T>> : ItemClickListener<T> {
    val isSelectionAllowed: Boolean

    /**
     * [selection] is null when rows are made while picking is not allowed.
     */
    fun createViewHolder(parent: ViewGroup, selection: StreamParcelableSelection<*>?): VH
}
