/*
 * View and Activity extensions. They set margins through updateMargins, give the view's rectangle
 * in window or screen coordinates, run a fade-in and a circular hide animation, and set the status
 * bar colour. Each rectangle is built from the view's top-left location plus its current width and
 * height, so a view that has not been laid out yet gives a zero-size rectangle.
 */
package com.vk.core.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewAnimationUtils
import androidx.annotation.ColorInt
import com.vk.extensions.updateMargins
import kotlin.math.hypot

/**
 * Only GONE counts; an INVISIBLE view still takes layout space and returns false.
 */
fun View.isGone(): Boolean = visibility == View.GONE

fun View.setStartMargin(margin: Int) = updateMargins(start = margin)

fun View.setEndMargin(margin: Int) = updateMargins(end = margin)

/**
 * Sets the top margin.
 */
fun View.setTopOffset(offset: Int) = updateMargins(top = offset)

fun View.setBottomOffset(offset: Int) = updateMargins(bottom = offset)

/** The view's rectangle in its window. */
val View.bounds: Rect
    get() {
        val location = IntArray(2)
        getLocationInWindow(location)
        // Example: a 100x40 view at window location (20, 300) gives Rect(20, 300, 120, 340).
        return Rect(location[0], location[1], location[0] + width, location[1] + height)
    }

/** The view's rectangle on the screen. */
val View.boundsOnScreen: Rect
    get() = screenRect()

/**
 * Same as bounds, but in screen coordinates, which differ by the window's position on the screen.
 */
fun View.screenRect(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

fun View.fadeIn(duration: Long = 200L) {
    // Alpha is reset to 0 first, so a view that was already visible also fades in from
    // transparent.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
}

/** Hides the view with a circle shrinking to its centre, then calls [action]. */
fun View.circleRevealHide(duration: Long = 300L, action: () -> Unit = {}) {
    // A circular reveal needs an attached view, so a detached one is hidden at once and action
    // still runs.
    if (!isAttachedToWindow) {
        visibility = View.INVISIBLE
        action()
        return
    }
    // The starting radius is half the diagonal, so the circle reaches the corners from the centre:
    // a 300x400 view gives hypot(150, 200) = 250.
    val radius = hypot(width / 2.0, height / 2.0).toFloat()
    ViewAnimationUtils.createCircularReveal(this, width / 2, height / 2, radius, 0f).apply {
        this.duration = duration
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // INVISIBLE rather than GONE keeps the view's layout space.
                visibility = View.INVISIBLE
                action()
            }
        })
    }.start()
}

fun Activity.changeStatusBarColor(@ColorInt color: Int) {
    window.statusBarColor = color
}
