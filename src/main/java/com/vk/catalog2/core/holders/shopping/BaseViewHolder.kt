/*
 * Base for shopping grid cells: returns the item view, and lets subclasses make the cell clickable
 * so that a tap records the click with the cell's absolute position and then opens the tag link's
 * URL with the given ref.
 */
package com.vk.catalog2.core.holders.shopping

import android.net.Uri
import android.view.View
import com.vk.bridges.LinksBridgeProvider
import com.vk.catalog2.core.analytics.tracking.CatalogUIClickTracker
import com.vk.catalog2.core.ui.view.DynamicGridLayout
import com.vk.dto.tags.TagLink
import com.vk.extensions.onClick

internal abstract class BaseViewHolder(private val itemView: View) : DynamicGridLayout.CellHolder {

    private val clickTracker = CatalogUIClickTracker()

    override fun getView(): View {
        return itemView
    }

    protected fun setupClickTarget(
        tagLink: TagLink,
        ref: String,
        absoluteCellPosition: Int
    ) {
        // The click is tracked before the link is opened.
        getView().onClick { v: View ->
            clickTracker.trackClick(absoluteCellPosition, tagLink)
            LinksBridgeProvider.get().openUri(v.context, Uri.parse(tagLink.url), false, ref)
        }
    }
}
