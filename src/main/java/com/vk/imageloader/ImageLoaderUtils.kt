package com.vk.imageloader

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Bitmap helpers for image postprocessors.
 */
object ImageLoaderUtils {

    /** Draws [source] into [destination], scaled to its size. */
    @JvmStatic
    fun copyBitmap(source: Bitmap, destination: Bitmap) {
        val canvas = Canvas(destination)
        // Each axis scales separately, so the image takes the destination's aspect ratio. For
        // example, 200x100 into 100x100 scales by 0.5 and 1.
        canvas.scale(destination.width.toFloat() / source.width, destination.height.toFloat() / source.height)
        canvas.drawBitmap(source, 0f, 0f, null)
    }
}
