package com.vk.core.util

import android.view.View

/**
 * Measures a view that may not be laid out yet.
 */
object ViewMeasurer {

    /** Measures [view] unbounded and hands its measured width and height to [block]. */
    @JvmStatic
    fun measure(view: View, block: (Int, Int) -> Unit) {
        // UNSPECIFIED lets the view take its natural size, with no bound from a parent.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        block(view.measuredWidth, view.measuredHeight)
    }
}
