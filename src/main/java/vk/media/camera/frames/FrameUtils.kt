/*
 * Decodes an NV21 camera frame into an ARGB_8888 bitmap one pixel at a time. Width, height and
 * bytes are read from the frame.
 */
package vk.media.camera.frames

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Converts camera frames.
 */
object FrameUtils {

    /** Decodes an NV21 frame into an ARGB bitmap. */
    @JvmStatic
    fun toBitmap(frame: Frame): Bitmap {
        val width = frame.width
        val height = frame.height
        val data = frame.data
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = data[y * width + x].toInt() and 0xff
                // The chroma plane follows the full luma plane as V,U pairs, one pair for each 2x2
                // block. Clearing the low bit of x finds the start of the pair: x=5 on row 3 reads
                // width*height + width + 4. The data must hold at least width*height*3/2 bytes, or
                // indexing throws.
                val uvIndex = width * height + (y / 2) * width + (x and 1.inv())
                val v = (data[uvIndex].toInt() and 0xff) - 128
                val u = (data[uvIndex + 1].toInt() and 0xff) - 128
                // Each channel is clamped because the conversion can overshoot: luma 250 with v 20
                // gives red 278, which is stored as 255.
                pixels[y * width + x] = Color.rgb(
                    (luma + 1.402f * v).toInt().coerceIn(0, 255),
                    (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                    (luma + 1.772f * u).toInt().coerceIn(0, 255)
                )
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
