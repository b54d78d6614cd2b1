package com.vk.stats

import android.os.SystemClock
import com.vtosters.lite.data.Analytics

/**
 * How long the user spends in each section of the app: counted between [start] and [stop] of its
 * screen and reported on [stop].
 */
object AppUseTime {

    /** The app's sections whose use time is counted. */
    @Suppress("EnumEntryName")
    enum class Section { discover }

    /**
     * Keyed by section and owner, so two screens of one section are timed apart. It is a plain
     * HashMap, so call it from one thread.
     */
    private val started = HashMap<Pair<Section, Any>, Long>()

    fun start(section: Section, owner: Any) {
        // getOrPut keeps the first start time; a second start without a stop does not reset it.
        started.getOrPut(section to owner) { SystemClock.elapsedRealtime() }
    }

    fun stop(section: Section, owner: Any) {
        // A stop without a start, or a second stop, sends nothing.
        val since = started.remove(section to owner) ?: return
        Analytics.event("app_use_time").put("section", section.name).put("time", SystemClock.elapsedRealtime() - since).send()
    }
}
