/*
 * Concurrent cache of MusicTrack objects keyed by getUniqueId. It is filled from service state and
 * read back when only ids are at hand.
 */
package com.vk.audioipc.core.network

import com.vk.dto.music.MusicTrack
import com.vk.music.logger.MusicLogger
import com.vk.music.utils.ThrowableUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * Tracks by unique id, so that commands may carry ids only.
 */
class NetworkMusicTracksCache(private val executor: ExecutorService, private val throwableUtils: ThrowableUtils) {

    private val tracks = ConcurrentHashMap<String, MusicTrack>()

    fun put(track: MusicTrack) {
        // A later track with the same unique id replaces the earlier one.
        tracks[track.getUniqueId()] = track
    }

    fun put(list: List<MusicTrack>) {
        list.forEach { put(it) }
    }

    /**
     * Unknown ids are logged and skipped, so the result can be shorter: ids a, b and c with b
     * missing give the tracks for a and c, in that order.
     */
    fun get(ids: List<String>): List<MusicTrack> = ids.mapNotNull { id ->
        tracks[id].also { if (it == null) MusicLogger.warn("track not in cache: ", id) }
    }

    fun clear() {
        tracks.clear()
    }

    fun release() {
        clear()
        try {
            executor.shutdownNow()
        } catch (e: SecurityException) {
            MusicLogger.warn(throwableUtils.describe(e))
        }
    }
}
