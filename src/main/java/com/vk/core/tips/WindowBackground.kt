package com.vk.core.tips

import androidx.annotation.ColorInt

/**
 * What a tip's overlay draws around its anchor: a dim with a rounded cut-out, or a plain scrim.
 */
sealed class WindowBackground {
    /**
     * Corner radius of the cut-out in pixels, used on both axes.
     */
    class RoundedRect(val radius: Int) : WindowBackground()

    class Scrim(@ColorInt val color: Int) : WindowBackground()
}
