package com.vk.attachpicker.stickers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.vk.dto.stories.model.StickerType

/**
 * A sticker drawn from a bitmap, scaled so its longer side is [size] pixels, centred on the layer
 * until moved by [matrix].
 */
class BitmapSticker(val bitmap: Bitmap, val size: Int, val type: StickerType, val assist: String?) : ISticker {

    val matrix = Matrix()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    fun draw(canvas: Canvas, width: Int, height: Int) {
        // Longer side to [size]: a 400×200 bitmap with size 200 gets 0.5; the 1 keeps an empty
        // bitmap from dividing by zero.
        val scale = size.toFloat() / maxOf(bitmap.width, bitmap.height, 1)
        canvas.save()
        // [matrix] is applied first, so it moves the bitmap already centred below; restore() keeps
        // both from reaching the next sticker.
        canvas.concat(matrix)
        canvas.translate((width - bitmap.width * scale) / 2, (height - bitmap.height * scale) / 2)
        canvas.scale(scale, scale)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restore()
    }
}
