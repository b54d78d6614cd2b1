package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * A frame that, while fitsSystemWindows is set, pads itself by the system bars and still hands
 * the insets to every child.
 */
open class FitSystemWindowsFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (fitsSystemWindows) {
            setPadding(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        } else {
            // Cleared so that padding from an earlier pass with fitsSystemWindows set does not
            // remain.
            setPadding(0, 0, 0, 0)
        }
        // Every child gets the full insets, not what is left after this padding.
        for (i in 0 until childCount) getChildAt(i).dispatchApplyWindowInsets(insets)
        return insets
    }
}
