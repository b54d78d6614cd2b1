package com.vk.attachpicker.drawing

/**
 * The palette of the editor's drawing and text tools.
 */
object DrawingColors {

    /**
     * Opaque ARGB colors; toInt() lets the high alpha byte wrap to a negative Int, so 0xffffffff
     * becomes -1.
     */
    @JvmField
    val COLORS = intArrayOf(
        0xffffffff.toInt(), 0xff000000.toInt(), 0xffe64646.toInt(), 0xffff9f40.toInt(), 0xffffd426.toInt(), 0xff4bb34b.toInt(),
        0xff3f8ae0.toInt(), 0xff735ce6.toInt(), 0xffe03fab.toInt(), 0xff9e8d6b.toInt(), 0xff76787a.toInt(), 0xff00bfbf.toInt()
    )
}
