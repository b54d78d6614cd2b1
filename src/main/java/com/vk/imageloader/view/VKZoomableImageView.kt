package com.vk.imageloader.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * An image view the user zooms with two fingers, from 1x to [MAX_SCALE]x around the pinch.
 */
open class VKZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scale factors multiply: at 2x, a pinch factor of 1.5 asks for 3x.
            zoomTo(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    /** The current zoom, 1 when the image fits. */
    val scale: Float get() = scaleX

    /** Where the zoomed view lies, in its parent's coordinates. */
    val displayRect: RectF
        get() = RectF(0f, 0f, width.toFloat(), height.toFloat()).also { matrix.mapRect(it) ; it.offset(left.toFloat(), top.toFloat()) }

    fun zoomTo(newScale: Float, focusX: Float, focusY: Float) {
        // The pivot moves to the focus before scaling, so the zoom happens around the pinch point.
        pivotX = focusX
        pivotY = focusY
        // Kept between 1x and 4x; at either bound, further pinching has no effect.
        val clamped = newScale.coerceIn(1f, MAX_SCALE)
        scaleX = clamped
        scaleY = clamped
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // While a pinch runs, the event is consumed here and not passed to the base view.
        return scaleDetector.isInProgress || super.onTouchEvent(event)
    }

    private companion object {
        const val MAX_SCALE = 4f
    }
}
