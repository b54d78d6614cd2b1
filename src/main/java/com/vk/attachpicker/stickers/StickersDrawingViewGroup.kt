package com.vk.attachpicker.stickers

import android.content.Context
import android.graphics.Canvas
import android.widget.FrameLayout

/**
 * The editor's stickers layer: draws its stickers over its children, in the order they were added.
 */
class StickersDrawingViewGroup(context: Context) : FrameLayout(context) {

    val stickers = ArrayList<ISticker>()

    init {
        setWillNotDraw(false)
    }

    fun addSticker(sticker: ISticker) {
        // Added last, so it is drawn over the earlier stickers.
        stickers.add(sticker)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children first, so the stickers cover the photo.
        super.dispatchDraw(canvas)
        // Any sticker that is not a BitmapSticker must be a CanvasSticker, or the cast throws.
        stickers.forEach { if (it is BitmapSticker) it.draw(canvas, width, height) else (it as CanvasSticker).draw(canvas) }
    }
}
