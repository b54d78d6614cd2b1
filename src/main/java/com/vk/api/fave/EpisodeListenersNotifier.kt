/*
 * Runnable that hands its stored index, total and enabled flag to every listener on
 * FavePodcastEpisode.Controller.
 */
package com.vk.api.fave

internal class EpisodeListenersNotifier(private val index: Int, private val total: Int, private val enabled: Boolean) : Runnable {

    override fun run() {
        FavePodcastEpisode.Controller.listeners.forEach {
            it.onEpisodeChanged(index, total, enabled)
        }
    }
}
