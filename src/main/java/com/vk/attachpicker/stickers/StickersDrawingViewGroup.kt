package com.vk.attachpicker.stickers

import android.content.Context
import android.graphics.Canvas
import android.widget.FrameLayout

/**
 * The editor's stickers layer: draws its stickers over its children, in the order they were added.
 */
class StickersDrawingViewGroup(context: Context) : FrameLayout(context) {

    val stickers = ArrayList<BitmapSticker>()

    init {
        setWillNotDraw(false)
    }

    fun addSticker(sticker: BitmapSticker) {
        stickers.add(sticker)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        stickers.forEach { it.draw(canvas, width, height) }
    }
}
