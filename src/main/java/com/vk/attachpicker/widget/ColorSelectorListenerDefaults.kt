package com.vk.attachpicker.widget

import com.vk.attachpicker.drawing.DrawingColors

/**
 * What a [ColorSelectorView.OnColorSelectedListener] does with a tapped position by default.
 */
object ColorSelectorListenerDefaults {

    /** Selects the palette's colour at [position]. */
    @JvmStatic
    fun onPositionSelected(listener: ColorSelectorView.OnColorSelectedListener, position: Int) =
        listener.onColorSelected(DrawingColors.COLORS[position])
}
