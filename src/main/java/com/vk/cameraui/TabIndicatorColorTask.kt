/*
 * A delayed Runnable from showScannerView that sets the tab colours: normal text from a resource,
 * and the given colour for selected text and the indicator.
 */
package com.vk.cameraui

import com.vk.core.util.getColorCompat
import com.google.android.material.tabs.TabLayout as VKTabLayout

internal class TabIndicatorColorTask(
        private val layout: VKTabLayout,
        private val ui: QrScannerUi,
        private val color: Int
) : Runnable {
    override fun run() {
        layout.setTabTextColors(ui.rootView.context.getColorCompat(R.color.qr_tab_text), color)
        layout.setSelectedTabIndicatorColor(color)
    }
}
