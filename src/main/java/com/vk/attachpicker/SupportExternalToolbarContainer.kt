package com.vk.attachpicker

import android.content.Context
import android.view.ViewGroup

/**
 * A picker screen whose toolbar the host may place in its own layout.
 */
interface SupportExternalToolbarContainer {
    /**
     * Null when the screen has no toolbar for the host to place.
     */
    fun getToolbarContainer(context: Context): ViewGroup?
}
