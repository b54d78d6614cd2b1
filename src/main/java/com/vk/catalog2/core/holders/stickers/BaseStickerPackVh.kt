/*
 * Binds sticker pack tiles: a base holder with a cover and a title, and a subclass that adds an
 * add or buy button. createView inflates the given layout, sizes the cover as a square from a
 * dimension resource and sets a click that uses the pack from the latest bind. bind passes only
 * UIBlockStickerPack blocks to bindData, which subclasses extend after calling super. The fields
 * are lateinit, so bindData must come after createView.
 */
package com.vk.catalog2.core.holders.stickers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.stickers.UIBlockStickerPack
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.dto.stickers.StickerStockItem
import com.vk.imageloader.view.VKImageView

/**
 * A sticker pack's cover, title and description, in the layout [layoutId] with a cover of
 * [imageSizeId] a side; a tap goes to [onClick].
 */
open class BaseStickerPackVh(
    private val layoutId: Int,
    private val imageSizeId: Int,
    private val onClick: (Context, StickerStockItem) -> Unit
) : CatalogViewHolder {

    protected lateinit var context: Context
    protected lateinit var stockTitle: TextView
    lateinit var descriptionView: TextView
        private set
    private lateinit var image: VKImageView
    private var pack: StickerStockItem? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, parent, false)
        context = view.context
        stockTitle = view.findViewById(CatalogIds.title)
        descriptionView = view.findViewById(CatalogIds.subtitle)
        image = view.findViewById(CatalogIds.icon)
        val size = context.resources.getDimensionPixelSize(imageSizeId)
        // Width and height both come from imageSizeId, overriding whatever size the layout set.
        image.layoutParams = image.layoutParams.apply { width = size; height = size }
        // Before any bind, pack is null and a tap does nothing.
        view.setOnClickListener { pack?.let { onClick(context, it) } }
        return view
    }

    override fun bind(block: UIBlock) {
        (block as? UIBlockStickerPack)?.let { bindData(it.pack) }
    }

    /**
     * Subclasses call super first, so the pack, title and cover are set before their own fields.
     */
    protected open fun bindData(stockPackData: StickerStockItem) {
        pack = stockPackData
        stockTitle.text = stockPackData.title
        image.load(stockPackData.photoUrl)
    }
}

/**
 * A sticker pack tile with a price or "added" button that goes to [onBuyClick].
 */
open class BaseStickerPackWithBuyVh(
    layoutId: Int,
    imageSizeId: Int,
    onClick: (Context, StickerStockItem) -> Unit,
    private val onBuyClick: (StickerStockItem) -> Unit
) : BaseStickerPackVh(layoutId, imageSizeId, onClick) {

    private lateinit var buy: TextView

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        super.createView(inflater, parent, savedInstanceState).also { buy = it.findViewById(CatalogIds.pack_buy) }

    override fun bindData(stockPackData: StickerStockItem) {
        super.bindData(stockPackData)
        // Added takes priority over free; e.g. a free pack that is already added shows the added
        // label, and every other pack shows its price text.
        buy.text = when {
            stockPackData.isAdded -> context.getString(com.vk.catalog2.core.R.string.sticker_added)
            stockPackData.isFree -> context.getString(com.vk.catalog2.core.R.string.sticker_add)
            else -> stockPackData.priceText
        }
        // A disabled view gets no clicks, so onBuyClick fires only for packs that are not yet
        // added.
        buy.isEnabled = !stockPackData.isAdded
        // The listener is replaced on every bind, so it always carries the current pack.
        buy.setOnClickListener { onBuyClick(stockPackData) }
    }
}
