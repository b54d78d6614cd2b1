package com.vk.libvideo.autoplay

import android.app.Activity
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * Plays the video of the list's row that shows most of itself and pauses the others, while the
 * screen plays at all ([resume] / [pause]).
 */
class VideoRecyclerViewHelper(private val activity: Activity, private val adapter: RecyclerView.Adapter<*>) :
    RecyclerView.OnScrollListener() {

    /** A row with a video that can play. */
    interface Playable {
        fun play()
        fun pause()
    }

    private var recyclerView: RecyclerView? = null
    private var playing: Playable? = null
    private var resumed = false

    /**
     * This only marks the screen as playing. Nothing plays until a scroll hands over the list,
     * because [update] needs it.
     */
    fun attach() {
        resumed = true
    }

    fun resume() {
        resumed = true
        update()
    }

    fun pause() {
        resumed = false
        playing?.pause()
        playing = null
    }

    fun release() {
        pause()
        recyclerView = null
    }

    fun onItemsLoaded() = update()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        this.recyclerView = recyclerView
        update()
    }

    private fun update() {
        val list = recyclerView ?: return
        if (!resumed || activity.isFinishing || adapter.itemCount == 0) return
        val rect = Rect()
        // The row whose visible part is tallest wins. Rows with no visible part count as 0, and on
        // a tie the first child wins.
        val best = (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { view -> (list.getChildViewHolder(view) as? Playable)?.let { it to view } }
            .maxByOrNull { (_, view) -> if (view.getLocalVisibleRect(rect)) rect.height() else 0 }?.first
        // Comparing by identity keeps the row that already plays from being told to play again on
        // every scroll.
        if (best !== playing) {
            playing?.pause()
            playing = best?.also { it.play() }
        }
    }
}
