/*
 * Watches every touch sent into the frame with a pinch detector and a fling detector, including
 * touches bound for its children. Pinch scale factors and horizontal flings go to the listeners
 * set from outside. The detectors only observe, and events still reach the children through normal
 * dispatch.
 */
package com.vk.stories.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The text dialog's frame: a pinch over it scales the text, a horizontal fling swipes its alignment.
 */
class TextStickerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnScaleListener {
        fun onScale(scaleFactor: Float)
    }

    interface OnSwipeListener {
        fun onSwipeRight(): Boolean

        fun onSwipeLeft(): Boolean
    }

    private var scaleListener: OnScaleListener? = null
    private var swipeListener: OnSwipeListener? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the change since the previous scale event, not since the pinch began.
            // A listener that needs the total must multiply the factors together.
            scaleListener?.onScale(detector.scaleFactor)
            return true
        }
    })

    private val swipeDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Flings that are mostly vertical are ignored, and so are flings during a pinch. For
            // example, velocityX 800 with velocityY 300 counts as a swipe, but 300 with 800 does
            // not.
            if (abs(velocityX) <= abs(velocityY) || scaleDetector.isInProgress) return false
            // A positive X velocity means rightward. The result is false when no listener is set.
            return swipeListener?.let { if (velocityX > 0) it.onSwipeRight() else it.onSwipeLeft() } ?: false
        }
    })

    fun setOnScaleListener(listener: OnScaleListener?) {
        scaleListener = listener
    }

    fun setOnSwipeListener(listener: OnSwipeListener?) {
        swipeListener = listener
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see each event before the children, so they catch gestures even when a
        // child consumes them. Their return values are ignored, so super always dispatches.
        scaleDetector.onTouchEvent(event)
        swipeDetector.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }
}
