package com.vk.attachpicker.util

import android.graphics.Color
import android.view.View

/**
 * Interpolation helpers of the picker's animated widgets.
 */
object Utils {

    /** The value between [from] and [to] at [fraction] (0 gives [from], 1 gives [to]). */
    @JvmStatic
    fun interpolate(from: Int, to: Int, fraction: Float): Int = (from + (to - from) * fraction).toInt()

    /** Each ARGB channel blended between [from] and [to] at [fraction]. */
    @JvmStatic
    fun blendColors(from: Int, to: Int, fraction: Float): Int = Color.argb(
        interpolate(Color.alpha(from), Color.alpha(to), fraction),
        interpolate(Color.red(from), Color.red(to), fraction),
        interpolate(Color.green(from), Color.green(to), fraction),
        interpolate(Color.blue(from), Color.blue(to), fraction)
    )

    /** The left of [view] on the screen, 0 without a view. */
    @JvmStatic
    fun getViewX(view: View?): Float = screenLocation(view)[0].toFloat()

    /** The top of [view] on the screen, 0 without a view. */
    @JvmStatic
    fun getViewY(view: View?): Float = screenLocation(view)[1].toFloat()

    /**
     * getLocationOnScreen fills the array in place, x at 0 and y at 1. Without a view it stays {0,
     * 0}.
     */
    private fun screenLocation(view: View?) = IntArray(2).also { view?.getLocationOnScreen(it) }
}
