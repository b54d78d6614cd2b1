package com.vk.attachpicker.stickers.text

import com.vtosters.lite.R

/**
 * The background plates of story and photo text.
 */
object StoryBackgroundStyles {

    /**
     * The first, with color 0, draws no plate and is what findById falls back to; with duplicate
     * ids the first match wins.
     */
    @JvmField
    val STYLES = arrayOf(
        BackgroundStyle(0, "none", R.drawable.ic_text_background_none_24, 0),
        BackgroundStyle(1, "light", R.drawable.ic_text_background_light_24, 0xccffffff.toInt()),
        BackgroundStyle(2, "dark", R.drawable.ic_text_background_dark_24, 0x99000000.toInt())
    )

    /** The style of [id] among [styles], or the first of them. */
    @JvmStatic
    fun findById(styles: Array<BackgroundStyle>, id: Int) = styles.firstOrNull { it.id == id } ?: styles.first()
}
