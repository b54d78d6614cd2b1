/*
 * Makes a view swipeable sideways. onTouch records the down point, drags the view once movement
 * passes a scaled touch slop, and on release flings it off, pushes it off past a distance
 * threshold, or animates it back. Taps and long presses go through a GestureDetectorCompat that
 * uses this object as its listener. Every animation runs through reset, whose end callback drives
 * the machine's Swiped and TranslationReset transitions and the onSwiped and onDismiss callbacks.
 */
package com.vk.core.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.GestureDetectorCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import kotlin.math.abs
import kotlin.math.sign

@Suppress("unused")
class FloatingViewGesturesHelper private constructor(
    private val view: View,
    private val onSwiped: (View) -> Unit,
    private val onTouch: (MotionEvent) -> Unit,
    private val onRelease: (MotionEvent) -> Unit,
    private val onDismiss: (View) -> Unit,
    private val slopScale: Float,
    private val dismissFraction: Float
) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {

    private val viewConfiguration = ViewConfiguration.get(view.context)

    companion object {

        fun newBuilder() = Builder()

        // Callbacks default to no-ops and both factors to 1, so a bare build uses the platform
        // slop and a dismiss threshold of the full view width.
        class Builder {

            private var onSwiped: (View) -> Unit = {}
            private var onTouch: (MotionEvent) -> Unit = {}
            private var onRelease: (MotionEvent) -> Unit = {}
            private var onDismiss: (View) -> Unit = {}
            private var slopScale = 1f
            private var dismissFraction = 1f

            fun setOnSwiped(onSwiped: (View) -> Unit) = apply {
                this.onSwiped = onSwiped
            }

            fun setOnTouch(onTouch: (MotionEvent) -> Unit) = apply {
                this.onTouch = onTouch
            }

            fun setOnRelease(onRelease: (MotionEvent) -> Unit) = apply {
                this.onRelease = onRelease
            }

            fun setOnDismiss(onDismiss: (View) -> Unit) = apply {
                this.onDismiss = onDismiss
            }

            fun setSlopScale(slopScale: Float) = apply {
                this.slopScale = slopScale
            }

            fun setDismissFraction(dismissFraction: Float) = apply {
                this.dismissFraction = dismissFraction
            }

            // Installs the helper as the view's touch listener, so setting another listener later
            // stops all gesture handling.
            fun build(view: View) =
                FloatingViewGesturesHelper(
                    view,
                    onSwiped,
                    onTouch,
                    onRelease,
                    onDismiss,
                    slopScale,
                    dismissFraction
                )
                    .also(view::setOnTouchListener)
        }
    }

    private val machine = Machine()

    fun resetTranslation() {
        view.translationX = 0f
    }

    /**
     * Animates translationX from its current value to x over 250 ms. With no arguments it springs
     * the view back, and with dismiss it calls onDismiss once the slide ends.
     */
    private fun reset(x: Float = 0f, dismiss: Boolean = false) {
        val animator = ValueAnimator.ofFloat(view.translationX, x)
        animator.duration = 250
        animator.addUpdateListener { view.translationX = it.animatedValue as Float }
        animator.interpolator = FastOutLinearInInterpolator()
        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                // onSwiped runs only if the Swiped transition is accepted, and TranslationReset is
                // attempted afterwards either way.
                machine.tryChangeState(Swiped) { onSwiped(view) }
                machine.tryChangeState(TranslationReset)
                if (dismiss) onDismiss(view)
            }
        })
        animator.start()
    }

    override fun onDown(e: MotionEvent) = true

    override fun onLongPress(e: MotionEvent) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        view.performLongClick()
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        view.performClick()
        return true
    }

    private val startPoint = PointF()

    private var velocityTracker: VelocityTracker? = null

    /**
     * The view parameter shadows the property, so this.view is used where the helper's own view is
     * meant.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        fun toDrag(x: Float, y: Float) {
            val d = x * x + y * y
            // Squared distances avoid a square root: with a slop of 8 and a slopScale of 1.5 the
            // finger must move over 12 px, so d must exceed 144.
            val slop = viewConfiguration.scaledTouchSlop * slopScale
            if (d > slop * slop) {
                // Event coordinates are local to the already translated view, so the offset from
                // the down point is the movement still to apply; it is added, not assigned.
                machine.changeState(DragStarted) { this.view.translationX += x }
                velocityTracker?.addMovement(event)
            }
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A fresh tracker is made for each gesture and recycled on ACTION_UP; it receives
                // moves only after the slop is exceeded.
                velocityTracker = VelocityTracker.obtain()
                startPoint.x = event.x
                startPoint.y = event.y
                // Keeps a scrolling parent from taking over the drag until ACTION_UP.
                view.parent?.requestDisallowInterceptTouchEvent(true)
                onTouch(event)
            }

            MotionEvent.ACTION_MOVE -> {
                val tx = event.x - startPoint.x
                val ty = event.y - startPoint.y
                toDrag(tx, ty)
            }

            MotionEvent.ACTION_UP -> {
                val width = this.view.measuredWidth
                var flung = false
                velocityTracker?.let { velocityTracker ->
                    velocityTracker.computeCurrentVelocity(1000)
                    if (abs(velocityTracker.getXVelocity()) > 1000 && machine.tryChangeState(Swiped)) {
                        flung = true
                        // The view slides to one and a half widths in the drag direction: with a
                        // width of 400 and a left drag, it animates to -600.
                        reset(width * 1.5f * sign(this.view.translationX), dismiss = true)
                    } else {
                        machine.changeState(Released) { reset() }
                    }
                    velocityTracker.recycle()
                }
                // Without a fling, a far enough drag also dismisses: with a width of 400 and a
                // dismissFraction of 0.5, any translation beyond ±200 slides the view out.
                if (!flung && (this.view.translationX < -(width * dismissFraction) ||
                    width * dismissFraction < this.view.translationX)
                ) {
                    reset(width * 1.5f * sign(this.view.translationX), dismiss = true)
                    onRelease(event)
                }
                view.parent?.requestDisallowInterceptTouchEvent(false)
                onRelease(event)
            }
        }
        // Every event also reaches the detector, so taps and long presses are recognised.
        gestureDetector.onTouchEvent(event)
        return true
    }

    private val gestureDetector = GestureDetectorCompat(view.context, this)
}
