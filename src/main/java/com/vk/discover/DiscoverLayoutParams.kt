package com.vk.discover

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.widget.PopupWindow
import com.vk.core.util.Dismissable
import com.vk.dto.discover.DiscoverItem

/**
 * The sizes of the discover feed's pictures.
 */
object DiscoverLayoutParams {

    /** A picture's address and the width it is shown at. */
    class ImageSize(val url: String?, val width: Int)

    /** The picture of [item]'s author at the width of a grid cell, or null when it has none. */
    fun imageSizeFor(metrics: DisplayMetrics, item: DiscoverItem): ImageSize? =
        item.entry?.owner?.photo?.let { ImageSize(it, metrics.widthPixels / 2) }
}

/** The view's place on the screen, as a rect of its size. */
internal fun View.getLocationOnScreen(rect: Rect) {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // For example, a 100×50 view at (10, 200) gives the rect (10, 200, 110, 250).
    rect.set(location[0], location[1], location[0] + width, location[1] + height)
}

internal fun PopupWindow.asDismissable() = object : Dismissable {
    // The label is needed: inside the object, this is the Dismissable, and a plain dismiss() would
    // call itself.
    override fun dismiss() = this@asDismissable.dismiss()
}
