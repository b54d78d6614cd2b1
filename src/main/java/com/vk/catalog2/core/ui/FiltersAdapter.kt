/*
 * Lists filter entries and passes the id of a tapped entry to listener. A click listener is
 * attached to each holder when the holder is created.
 */
package com.vk.catalog2.core.ui

import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.api.dto.CatalogFilterData
import com.vk.lists.SimpleAdapter

class FiltersAdapter(
    private val listener: (String) -> Unit
): SimpleAdapter<CatalogFilterData, FiltersViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FiltersViewHolder(parent).also { it.itemView.setOnClickListener(ItemClickListener(it, this)) }

    override fun onBindViewHolder(holder: FiltersViewHolder, position: Int) = holder.bind(items()[position])

    private class ItemClickListener(private val holder: FiltersViewHolder, private val adapter: FiltersAdapter) : View.OnClickListener {
        override fun onClick(view: View) {
            // The position is read when the click happens rather than when the listener is made,
            // so it follows the holder's current binding.
            adapter.listener((adapter.getItemAt(holder.adapterPosition) as CatalogFilterData).id)
        }
    }
}
