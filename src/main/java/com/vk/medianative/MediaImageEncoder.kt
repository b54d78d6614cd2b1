package com.vk.medianative

import android.graphics.Bitmap
import java.io.File

/**
 * Writes bitmaps to JPEG files.
 */
object MediaImageEncoder {

    private const val QUALITY = 90

    @JvmStatic
    fun encodeJpeg(bitmap: Bitmap, file: File) = encode(bitmap, file, QUALITY)

    @JvmStatic
    fun encodeJpegWithoutCompression(bitmap: Bitmap, file: File) = encode(bitmap, file, 100)

    private fun encode(bitmap: Bitmap, file: File, quality: Int) {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }
}
