package com.vk.api.fave

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Bookmarked podcast episodes: who is told when an episode's bookmark changes.
 */
class FavePodcastEpisode {

    /**
     * The listeners of bookmark changes.
     */
    object Controller {
        /**
         * Copy-on-write, so listeners can be added or removed while a change is being delivered.
         */
        val listeners = CopyOnWriteArrayList<Listener>()
    }

    /**
     * Told that the episode at [index] of [total] was bookmarked ([enabled]) or un-bookmarked.
     */
    fun interface Listener {
        fun onEpisodeChanged(index: Int, total: Int, enabled: Boolean)
    }
}
