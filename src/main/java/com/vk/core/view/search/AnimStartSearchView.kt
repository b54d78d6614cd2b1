/*
 * A ModernSearchView that fades from transparent to opaque each time it is attached to a window.
 */
package com.vk.core.view.search

import android.content.Context
import android.util.AttributeSet

/**
 * A [ModernSearchView] that fades in when it is shown.
 */
class AnimStartSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ModernSearchView(context, attrs) {

    /**
     * Each attach restarts the fade from alpha 0, over FADE_MILLIS (150 ms).
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        alpha = 0f
        animate().alpha(1f).setDuration(FADE_MILLIS).start()
    }

    private companion object {
        const val FADE_MILLIS = 150L
    }
}
