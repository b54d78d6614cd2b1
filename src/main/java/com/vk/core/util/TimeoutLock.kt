package com.vk.core.util

import android.os.SystemClock

/**
 * A lock that opens by itself [timeoutMillis] after it was taken, e.g. to drop repeated taps.
 */
class TimeoutLock(private val timeoutMillis: Long) {

    private var lockedAt = 0L
    private var locked = false

    fun lock() {
        locked = true
        lockedAt = SystemClock.elapsedRealtime()
    }

    /**
     * Opens by itself once timeoutMillis pass; elapsedRealtime ignores changes to the wall clock.
     */
    fun isLocked(): Boolean = locked && SystemClock.elapsedRealtime() - lockedAt < timeoutMillis
}
