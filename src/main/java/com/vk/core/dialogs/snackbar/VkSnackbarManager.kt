package com.vk.core.dialogs.snackbar

import android.os.Handler
import android.os.Looper

/**
 * Shows snackbars one at a time in the order they were queued, each for its own duration.
 * A snackbar queued without a duration is parked: it waits in the chain until it is queued timed.
 */
object VkSnackbarManager {

    /** The snackbar side of the manager: shows or hides its view when told. */
    interface Callback {
        fun show()
        fun dismiss()
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Insertion-ordered. A null duration marks a parked snackbar, which showNext skips.
     */
    private val chain = LinkedHashMap<Callback, Long?>()
    private var current: Callback? = null
    private var currentDuration = 0L
    private val timeout = Runnable { current?.dismiss() }

    fun addToChain(callback: Callback) {
        // Parks the snackbar unless it is on screen or already queued, so an existing duration is
        // not overwritten.
        if (callback !== current && callback !in chain) chain[callback] = null
    }

    fun addToChainAndStartShowing(callback: Callback, duration: Long) {
        // When the snackbar is already on screen, only its timer restarts, with the new duration.
        if (callback === current) {
            currentDuration = duration
            startTimeOfShowing(callback)
            return
        }
        // Putting a key that is already queued keeps its place in the order and sets its duration.
        chain[callback] = duration
        showNext()
    }

    fun showingStart(callback: Callback) = startTimeOfShowing(callback)

    fun startTimeOfShowing(callback: Callback) {
        if (callback !== current) return
        handler.removeCallbacks(timeout)
        // The old timeout is removed first, so only one dismiss is ever pending.
        handler.postDelayed(timeout, currentDuration)
    }

    fun cancelTimeOfShowing(callback: Callback) {
        if (callback === current) handler.removeCallbacks(timeout)
    }

    fun cancelShowing(callback: Callback) {
        chain.remove(callback)
        if (callback === current) {
            handler.removeCallbacks(timeout)
            current = null
        }
        // Frees the slot, so the next timed snackbar can show.
        showNext()
    }

    fun running(callback: Callback): Boolean = callback === current

    private fun showNext() {
        if (current != null) return
        // The first timed entry in queue order wins; parked entries stay behind.
        val next = chain.entries.firstOrNull { it.value != null } ?: return
        chain.remove(next.key)
        current = next.key
        currentDuration = next.value ?: 0L
        // The timer does not start here; it waits for startTimeOfShowing or showingStart.
        next.key.show()
    }
}
