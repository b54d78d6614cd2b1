/*
 * Shows one filter choice as a row inflated from catalog_filter_item, and bind copies the choice's
 * text and selection into it.
 */
package com.vk.catalog2.core.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.catalog2.core.R
import com.vk.catalog2.core.api.dto.CatalogFilterData

/**
 * One choice of a filter popup, checked when selected.
 */
class FiltersViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.catalog_filter_item, parent, false)) {

    /**
     * The layout's root must be a CheckedTextView or the cast throws; a recycled row gets all its
     * state from this call.
     */
    fun bind(filter: CatalogFilterData) {
        (itemView as CheckedTextView).apply {
            text = filter.text
            isChecked = filter.isSelected
        }
    }
}
