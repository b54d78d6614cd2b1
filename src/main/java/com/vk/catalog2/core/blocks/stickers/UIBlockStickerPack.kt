/*
 * Wraps a sticker stock item as a catalog block, so that a sticker pack can sit in a catalog list
 * beside other blocks.
 */
package com.vk.catalog2.core.blocks.stickers

import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockAction
import com.vk.dto.stickers.StickerStockItem

/**
 * A sticker pack row or tile.
 */
class UIBlockStickerPack(
    blockId: String,
    viewType: CatalogViewType,
    dataType: CatalogDataType,
    ref: String,
    state: Int,
    actions: List<UIBlockAction>,
    trackCode: String?,
    val pack: StickerStockItem
) : UIBlock(blockId, viewType, dataType, ref, state, actions, trackCode) {

    /**
     * The identity is the pack id as text, so ItemIdCommand can match every block that shows the
     * same pack.
     */
    override val uniqueId: String get() = pack.id.toString()

    /**
     * The copy shares the same pack object.
     */
    override fun copy() = UIBlockStickerPack(blockId, viewType, dataType, ref, state, actions, trackCode, pack)
}
