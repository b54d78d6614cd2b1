package com.vk.stories.util

import com.vk.mediastore.system.AlbumEntry
import java.io.File

/**
 * Rules of what a story can be made of.
 */
object StoriesUtil {

    /** A story's video must play at least this long. */
    const val MIN_VIDEO_DURATION_MS = 1000L

    /** Keeps the entries a story can take: files still on the device, photos or videos long enough to play. */
    @JvmStatic
    fun filterEntries(entries: List<AlbumEntry>): ArrayList<AlbumEntry> = entries.filterTo(ArrayList()) { entry ->
        entry.path != null && File(entry.path).isFile && (!entry.isVideo || entry.duration >= MIN_VIDEO_DURATION_MS)
    }
}
