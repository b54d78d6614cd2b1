/*
 * A delayed Runnable from showSharingView on light themes that resolves the tab colours from theme
 * attributes at run time: subtitle for normal text, main for selected text, plus the indicator.
 */
package com.vk.cameraui

import com.vk.core.ui.themes.VKThemeHelper
import com.google.android.material.tabs.TabLayout as VKTabLayout

internal class TabThemeTask(private val layout: VKTabLayout) : Runnable {
    override fun run() {
        layout.setTabTextColors(
                VKThemeHelper.resolveColor(R.attr.qr_text_subtitle),
                VKThemeHelper.resolveColor(R.attr.qr_text_main)
        )
        layout.setSelectedTabIndicatorColor(VKThemeHelper.resolveColor(R.attr.qr_indicator))
    }
}
