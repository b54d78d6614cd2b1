package com.vk.attachpicker.widget

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import com.vk.imageloader.view.VKImageView

/**
 * A thumbnail that fills its bounds, cropped at the centre.
 */
class LocalImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    companion object {
        /**
         * Where an image of [imageWidth] x [imageHeight] lies in a view of [viewWidth] x [viewHeight]:
         * covering it (its sides may stick out, below 0) or, with [fit], inside it.
         */
        @JvmStatic
        fun computeCropRect(viewWidth: Int, viewHeight: Int, imageWidth: Int, imageHeight: Int, fit: Boolean): RectF {
            // With an unknown image size, the whole view is returned.
            if (imageWidth <= 0 || imageHeight <= 0) return RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            val scaleX = viewWidth / imageWidth.toFloat()
            val scaleY = viewHeight / imageHeight.toFloat()
            // View 100×100, image 200×100: scaleX 0.5, scaleY 1. Covering takes 1, giving 200×100
            // with left −50. Fitting takes 0.5, giving 100×50 with top 25.
            val scale = if (fit) minOf(scaleX, scaleY) else maxOf(scaleX, scaleY)
            val left = (viewWidth - imageWidth * scale) / 2f
            val top = (viewHeight - imageHeight * scale) / 2f
            return RectF(left, top, left + imageWidth * scale, top + imageHeight * scale)
        }
    }
}
