package com.vk.attachpicker.image

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import com.vk.crop.GeometryState

/**
 * A photo being edited: its source, the crop geometry kept in normalized coordinates, and the
 * preview drawn from them.
 */
class ImageState(private val sourceBitmap: Bitmap) {

    private var geometryState: GeometryState = GeometryState(sourceBitmap.width.toFloat(), sourceBitmap.height.toFloat())
    private var previewBitmap: Bitmap? = null

    fun getSourceBitmap(): Bitmap = sourceBitmap

    fun getGeometryState(): GeometryState = geometryState

    fun setGeometryState(state: GeometryState) {
        geometryState = GeometryState(state)
    }

    /** Width to height of the crop, as the turned image gives it. */
    fun getCropAspect(): Float = geometryState.rotatedWidth / geometryState.rotatedHeight

    /** The source turned and straightened as the geometry says, without its scale. */
    fun getPreviewBitmap(): Bitmap = previewBitmap ?: Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.width,
        sourceBitmap.height, unscaledMatrix(), true).also { previewBitmap = it }

    fun invalidatePreview() {
        previewBitmap = null
    }

    /** Maps the preview's pixels into [rect], centred and fitted. */
    fun computeMatrix(rect: RectF): Matrix {
        val preview = getPreviewBitmap()
        val scale = minOf(rect.width() / preview.width, rect.height() / preview.height)
        return Matrix().apply {
            postScale(scale, scale)
            postTranslate(rect.centerX() - preview.width * scale / 2, rect.centerY() - preview.height * scale / 2)
        }
    }

    private fun unscaledMatrix() = geometryState.matrix.apply { postScale(1 / geometryState.scale, 1 / geometryState.scale) }
}
