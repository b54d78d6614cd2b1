package com.vk.core.ui.tracking

import com.vk.stat.scheme.SchemeStat

/**
 * The screen the user is on, as the statistics name it.
 */
class UiTrackingScreen {
    /**
     * Starts as NOWHERE until a screen is reported.
     */
    var screen: SchemeStat.EventScreen = SchemeStat.EventScreen.NOWHERE
        private set

    fun updateScreen(screen: SchemeStat.EventScreen) {
        this.screen = screen
    }

    /**
     * Null until setItem is called; after that it can be replaced but not cleared.
     */
    var item: SchemeStat.EventItem? = null
        private set

    fun setItem(item: SchemeStat.EventItem) {
        this.item = item
    }
}
