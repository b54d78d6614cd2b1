package com.vk.attachpicker.stickers.selection

import com.vk.attachpicker.stickers.selection.model.Sticker
import com.vk.dto.stories.model.GifItem
import com.vk.stories.clickable.models.time.TimeStickerInfo

/**
 * What the editor's sticker selector reports: a picked sticker, emoji, GIF or clock, and its own
 * life cycle.
 */
interface SelectionStickerListener {
    fun onDefaultAction()
    fun onEmojiSelected(str: String, i: Int)
    fun onFlagChanged(z: Boolean)
    fun onGifSelected(gifItem: GifItem)
    fun onReset()
    fun onPause()
    fun onResume()
    fun onStart()
    fun onStop()
    fun onUndo()
    fun onRedo()
    fun close()
    /**
     * The clock may come without its info.
     */
    fun onTimeStickerSelected(timeStickerInfo: TimeStickerInfo?)
    fun onStickerSelected(sticker: Sticker)
    /**
     * A sticker known only by its image url, with the words it was found by.
     */
    fun onStickerUrlSelected(url: String, assist: String)
}
