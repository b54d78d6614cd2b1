package com.vk.music.view

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.music.common.Music

/**
 * Puts a small player bar under a screen's content, showing the track that plays now.
 */
class SmallPlayerHelper {

    /** The [content] with the bar below it; with [alwaysShown] the bar stays even when nothing plays. */
    fun wrap(content: View, alwaysShown: Boolean): View {
        val context = content.context
        val bar = TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // 12 dp in pixels, e.g. 36 px at density 3.
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        // The bar shows the track playing at the time of wrapping. This call also creates the
        // player client and background stopper on first use.
        val track = Music.Components.getPlayer().getCurrentTrack()
        bar.text = track?.let { "${it.artist} — ${it.title}" }
        bar.visibility = if (track != null || alwaysShown) View.VISIBLE else View.GONE
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Zero height with weight 1 lets the content take all the space the bar leaves.
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }
}
