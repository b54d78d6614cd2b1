package com.vk.music.stats

/** Receives the listening events that go into the music stats. */
interface MusicStatsTracker {
    /**
     * The only implementation shown logs the value at debug level.
     */
    fun onBackgroundChanged(inBackground: Boolean)
}
