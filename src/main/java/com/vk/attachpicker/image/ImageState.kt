package com.vk.attachpicker.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import com.vk.crop.GeometryState
import kotlin.math.roundToInt

/**
 * A photo being edited: its source, the crop geometry kept in normalized coordinates, and the
 * preview drawn from them.
 */
class ImageState(private val sourceBitmap: Bitmap) {

    /**
     * Maps source pixels into a crop one unit wide: a 2000×1000 source is scaled by 1/2000, then
     * moved by (0.5, 0.25).
     */
    private var geometryState: GeometryState = GeometryState(sourceBitmap.width.toFloat(), sourceBitmap.height.toFloat()).apply {
        scale(1f / sourceBitmap.width, 0f, 0f)
        translate(0.5f, 0.5f * sourceBitmap.height / sourceBitmap.width)
    }
    /**
     * Starts at the source's own width to height: 2000×1000 gives 2.
     */
    private var cropAspect = sourceBitmap.width.toFloat() / sourceBitmap.height
    private var previewBitmap: Bitmap? = null

    fun getSourceBitmap(): Bitmap = sourceBitmap

    fun getGeometryState(): GeometryState = geometryState

    /** Keeps [state], normalized to a crop one unit wide, and the crop's width to height. */
    fun setGeometryState(state: GeometryState, cropAspect: Float) {
        geometryState = GeometryState(state)
        this.cropAspect = cropAspect
        // The preview is drawn again on its next use.
        invalidatePreview()
    }

    fun getCropAspect(): Float = cropAspect

    /** The crop of the source, turned and straightened as the geometry says, at the source's resolution. */
    fun getPreviewBitmap(): Bitmap = previewBitmap ?: crop().also { previewBitmap = it }

    private fun crop(): Bitmap {
        // Undoes the unit width: a scale of 1/2000 gives 2000 px wide, and a cropAspect of 2 then
        // gives 1000 px high.
        val width = (1 / geometryState.scale).roundToInt()
        val result = Bitmap.createBitmap(width, (width / cropAspect).roundToInt(), Bitmap.Config.ARGB_8888)
        // The unit-space matrix is scaled back up to pixels before drawing; filtering smooths the
        // resampling.
        Canvas(result).drawBitmap(sourceBitmap, geometryState.matrix.apply { postScale(width.toFloat(), width.toFloat()) }, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }

    fun invalidatePreview() {
        previewBitmap = null
    }

    /** Maps the preview's pixels into [rect], centred and fitted. */
    fun computeMatrix(rect: RectF): Matrix {
        val preview = getPreviewBitmap()
        // The smaller ratio keeps the whole preview inside [rect]: a 1000×500 preview in a 500×500
        // rect gets 0.5, leaving 125 px above and below.
        val scale = minOf(rect.width() / preview.width, rect.height() / preview.height)
        return Matrix().apply {
            postScale(scale, scale)
            postTranslate(rect.centerX() - preview.width * scale / 2, rect.centerY() - preview.height * scale / 2)
        }
    }
}
