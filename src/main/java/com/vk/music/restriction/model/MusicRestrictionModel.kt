package com.vk.music.restriction.model

import com.vk.bridges.AuthBridge

/** Whether the account's music is limited in the background, and whether it has been told so. */
class MusicRestrictionModel {

    @Volatile
    private var restrictionShown = false

    /**
     * Read from the account settings on every call, so it follows account changes.
     */
    fun isRestricted() = AuthBridge.get().getUserSettings().isMusicRestricted()

    fun wasRestrictionShown() = restrictionShown

    fun setRestrictionShown() {
        restrictionShown = true
    }
}
