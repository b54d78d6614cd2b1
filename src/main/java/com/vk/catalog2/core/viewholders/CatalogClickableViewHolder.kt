package com.vk.catalog2.core.viewholders

import android.view.View
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.util.CatalogOnClickListener

/**
 * A holder that keeps its bound [block] and hands taps on its views to the screen's [listener].
 */
abstract class CatalogClickableViewHolder(private val listener: CatalogOnClickListener) : CatalogViewHolder, View.OnClickListener {

    protected var block: UIBlock? = null
        private set

    /**
     * This is final so the block is always stored before onBind runs. Subclasses hook in through
     * onBind.
     */
    final override fun bind(block: UIBlock) {
        this.block = block
        onBind(block)
    }

    abstract fun onBind(uiBlock: UIBlock)

    override fun onClick(v: View) {
        // The tapped view's id is passed as the toolbar id. Taps before any bind are ignored.
        block?.let { listener.onToolbarClick(v.id, it) }
    }
}
