package com.vk.newsfeed

import java.lang.ref.WeakReference

/**
 * Tells the stories blocks shown in a feed when the feed pauses and resumes.
 */
class StoriesBlocksEventController {

    /** A row that shows stories. */
    interface StoriesHolder {
        fun onPause()
        fun onResume()
    }

    private val holders = ArrayList<WeakReference<StoriesHolder>>()

    fun addHolder(holder: WeakReference<StoriesHolder>) {
        holders.add(holder)
    }

    fun removeHolder(holder: StoriesHolder) {
        holders.removeAll { it.get() == null || it.get() === holder }
    }

    fun pause() = holders.forEach { it.get()?.onPause() }

    fun resume() = holders.forEach { it.get()?.onResume() }
}
