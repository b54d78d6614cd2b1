package com.vtosters.lite.fragments.p2

import com.vk.api.base.Document
import com.vk.core.ui.tracking.UiTrackingScreen

/**
 * Told which document row was tapped, for statistics, and which screen a list stands for.
 */
interface DocumentStatListener {
    fun onItemClick(item: Document, position: Int)

    /**
     * Empty by default, so implementers need only override onItemClick.
     */
    fun trackScreen(listener: UiTrackingScreen) {
    }
}
