package com.vk.core.ui

import android.view.View
import kotlin.math.max

/**
 * Keeps a list's content at most [maxContentWidthDp] wide, centred, by padding its sides; [update]
 * recomputes the padding after the screen's width changes.
 */
class TabletUiHelper(private val view: View, private val maxContentWidthDp: Int = 640) {

    init {
        update()
    }

    fun update() {
        val metrics = view.resources.displayMetrics
        // Example: 1440 px wide at density 2, with 640 dp equal to 1280 px, gives 80 px per side.
        // Narrower screens get 0. Top and bottom padding are kept.
        val side = max(0, (metrics.widthPixels - (maxContentWidthDp * metrics.density).toInt()) / 2)
        view.setPadding(side, view.paddingTop, side, view.paddingBottom)
    }
}
