package com.vk.core.fragments

/**
 * A screen told when it stops being seen: hidden under another screen or paused.
 */
open class BaseFragment : DisposableFragment() {

    private var invisible = true

    fun isInvisible(): Boolean = invisible

    /**
     * Overrides must call super, or isInvisible stays false.
     */
    open fun onInvisible() {
        invisible = true
    }

    override fun onResume() {
        super.onResume()
        // A screen that is resumed but hidden still counts as invisible.
        invisible = isHidden
    }

    override fun onPause() {
        super.onPause()
        onInvisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A screen shown again counts as visible only once it is resumed.
        if (hidden) onInvisible() else invisible = !isResumed
    }
}
