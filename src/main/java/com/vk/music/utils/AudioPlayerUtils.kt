package com.vk.music.utils

import com.vk.dto.music.MusicTrack

/** Helpers shared by the player client and service. */
object AudioPlayerUtils {

    /**
     * Keeps list order and duplicates, and returns a mutable ArrayList.
     */
    fun toTrackIds(tracks: List<MusicTrack>): ArrayList<String> = tracks.mapTo(ArrayList()) { it.getUniqueId() }
}
