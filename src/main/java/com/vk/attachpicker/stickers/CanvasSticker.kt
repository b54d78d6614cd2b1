package com.vk.attachpicker.stickers

import android.graphics.Canvas
import android.graphics.Matrix

/**
 * A sticker that draws itself in its own coordinates, placed on the layer by [stickerMatrix].
 */
abstract class CanvasSticker : ISticker {

    val stickerMatrix = Matrix()

    fun draw(canvas: Canvas) {
        canvas.save()
        // Content is drawn in the sticker's own coordinates; restore() undoes the matrix before
        // the next sticker.
        canvas.concat(stickerMatrix)
        drawContent(canvas)
        canvas.restore()
    }

    protected abstract fun drawContent(canvas: Canvas)
}
