package com.vk.music.model

import com.vk.music.logger.MusicLogger

/** The player's view of the account: when it changed and whether its background limit was hit. */
class ModernMusicTrackModel {

    /**
     * Volatile, so a value written on one thread is seen at once by readers on another.
     */
    @Volatile
    var backgroundLimitReached = false
        private set

    fun onAccountChanged() {
        backgroundLimitReached = false
        MusicLogger.d("account settings changed")
    }

    fun onBackgroundLimit() {
        backgroundLimitReached = true
    }
}
