package com.vk.dto.music

import java.io.Serializable

/**
 * A track the player plays: its owner and id, titles, the file or stream URL and the length in seconds.
 */
data class MusicTrack(
    val id: Int,
    val ownerId: Int,
    val title: String,
    val artist: String,
    val url: String,
    val duration: Int,
    val podcast: Boolean = false
) : Serializable {

    /**
     * For example, ownerId 2 and id 7 give "2_7".
     */
    fun getUniqueId() = "${ownerId}_$id"

    fun isPodcast() = podcast
}
