/*
 * Fills a two-column grid with one cell for each link block of a list block. bind rebuilds all
 * cells on every call and inflates them from the grid's own context. A block that is not a
 * UIBlockList leaves the grid unchanged.
 */
package com.vk.catalog2.core.holders.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockLink
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.ui.view.DynamicGridLayout

/**
 * A grid of link tiles (shopping): picture with its discount, rounded; a tap opens the link.
 */
class LinkGridVh : CatalogViewHolder {

    private lateinit var grid: DynamicGridLayout

    private class LinkCell(view: View, link: UIBlockLink, position: Int) : BaseViewHolder(view) {
        init {
            BaseLinkGridViewHolderFactoryKt.setupRoundedCorners(view)
            ImageContentHolder(view, view).bind(link.link, true)
            // The position counts only link blocks; e.g. a list of header, link, link gives
            // positions 0 and 1.
            setupClickTarget(link.link, link.ref, position)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DynamicGridLayout(inflater.context).apply { columnCount = 2 }.also { grid = it }

    override fun bind(block: UIBlock) {
        val links = (block as? UIBlockList)?.blocks()?.filterIsInstance<UIBlockLink>() ?: return
        val inflater = LayoutInflater.from(grid.context)
        // Inflated with attach set to false, so the grid supplies layout params but the view is
        // not added to it by inflate.
        grid.setCells(links.mapIndexed { position, link -> LinkCell(inflater.inflate(LayoutResources.catalog_link_cell, grid, false), link, position) })
    }
}
