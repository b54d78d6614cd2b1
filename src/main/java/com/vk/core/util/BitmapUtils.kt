/*
 * Stateless bitmap helpers. New bitmaps are ARGB_8888, so roundCorners can leave its corners
 * transparent.
 */
package com.vk.core.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * Creates and transforms bitmaps.
 */
object BitmapUtils {

    @JvmStatic
    fun createBitmap(width: Int, height: Int): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    /** Rotates by [degrees], mirroring horizontally when [mirror]. */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int, mirror: Boolean): Bitmap {
        // Returns the same instance when nothing would change, so callers cannot assume they
        // receive a new bitmap.
        if (degrees == 0 && !mirror) return bitmap
        val matrix = Matrix().apply {
            postRotate(degrees.toFloat())
            // postScale applies after the rotation, so the mirror is horizontal in the rotated
            // result.
            if (mirror) postScale(-1f, 1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    @JvmStatic
    fun roundCorners(bitmap: Bitmap, radius: Int): Bitmap {
        val result = createBitmap(bitmap.width, bitmap.height)
        // The shader paints the source through the rounded rectangle, and the area outside the
        // corners stays transparent. CLAMP only matters outside the bitmap, which this rectangle
        // never reaches.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(result).drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radius.toFloat(), radius.toFloat(), paint)
        return result
    }
}
