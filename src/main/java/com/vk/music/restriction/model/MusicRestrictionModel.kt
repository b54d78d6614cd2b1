package com.vk.music.restriction.model

import com.vk.bridges.AuthBridge

/** Whether the account's music is limited in the background. */
class MusicRestrictionModel {
    fun isRestricted() = AuthBridge.get().getUserSettings().isMusicRestricted()
}
