package com.vk.cameraui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import com.vk.attachpicker.stickers.ISticker
import com.vk.dto.stories.model.web.StoryBox
import java.net.URL

/**
 * The story editor over the camera's preview; a web app's story box opens it with its stickers.
 */
class StoryEditorView(context: Context) : FrameLayout(context) {

    val stickersDrawingView = StickersView(context)

    init {
        addView(stickersDrawingView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Draws the editor's stickers. */
    class StickersView(context: Context) : View(context) {
        var stickers = emptyList<ISticker>()
            private set

        fun setStickers(stickers: List<ISticker>) {
            this.stickers = stickers
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // Only image stickers are drawn; other sticker types are skipped.
            stickers.filterIsInstance<ImageSticker>().forEach { canvas.drawBitmap(it.bitmap, it.matrix, null) }
        }
    }

    /** A story box's image, placed by [matrix] in the editor. */
    class ImageSticker(val bitmap: Bitmap, val matrix: Matrix) : ISticker {

        companion object {
            /** Reads [sticker]'s image and places it in an editor of [width] by [height]; null if the image can't be read. */
            fun load(sticker: StoryBox.Sticker, width: Int, height: Int): ImageSticker? {
                // Any failure gives null and the sticker is left out: bad base64, a non-http(s)
                // URL failing require, or a read error. Remote images are read on the caller's
                // thread.
                val bytes = runCatching {
                    // For a data: URI, the base64 after the first comma is decoded.
                    if (sticker.source.startsWith("data:")) Base64.decode(sticker.source.substringAfter(','), Base64.DEFAULT)
                    else URL(sticker.source).also { require(it.protocol == "http" || it.protocol == "https") }.openStream().use { it.readBytes() }
                }.getOrNull() ?: return null
                // Bytes that don't decode to an image also give null.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
                // relationWidth is the sticker's width as a share of the editor's. For example 0.5
                // × 1080 / 540 gives a scale of 1.0.
                val scale = sticker.relationWidth * width / bitmap.width
                val matrix = Matrix()
                // The image is centred on the origin first, so the scale and rotation turn it
                // about its own centre. The order of the post calls matters.
                matrix.postTranslate(-bitmap.width / 2f, -bitmap.height / 2f)
                matrix.postScale(scale, scale)
                // The rotation is in degrees.
                matrix.postRotate(sticker.rotation)
                // Offsets are shares of the editor measured from its centre: translationX 0.25 on
                // a width of 1080 puts the sticker's centre at 810.
                matrix.postTranslate(width * (0.5f + sticker.translationX), height * (0.5f + sticker.translationY))
                return ImageSticker(bitmap, matrix)
            }
        }
    }
}
