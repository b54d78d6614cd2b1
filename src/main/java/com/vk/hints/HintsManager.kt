package com.vk.hints

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import com.vk.core.util.Preference
import com.vk.core.util.Screen

/**
 * One-time hints: each key is shown until the user has seen it once.
 */
object HintsManager {

    private const val PREFS = "hints"

    /**
     * A key that was never stored reads as false, so its hint still shows.
     */
    fun shouldShow(key: String) = !Preference.getBoolean(PREFS, key)

    /** A hint for [key] pointing at [anchor], a rect in window coordinates. */
    class Request(private val key: String, private val anchor: Rect) {
        private var onClick: (() -> Unit)? = null
        private var dismissible = false

        fun setOnClick(block: () -> Unit) = apply { onClick = block }

        /** Lets a tap outside the hint close it. */
        fun setDismissible() = apply { dismissible = true }

        /** Shows the hint's text, named `hint_<key>` in the strings, and marks the key seen. */
        fun show(activity: Activity): PopupWindow? {
            // ':' becomes '_' in the name, so a key "x:y" looks up the string hint_x_y.
            val textId = activity.resources.getIdentifier("hint_" + key.replace(':', '_'), "string", activity.packageName)
            // With no such string, no hint shows and the key is not marked as seen.
            if (textId == 0) return null
            // Marked as seen as soon as it is shown, whether or not the user taps it.
            Preference.putBoolean(PREFS, key, true)
            val text = TextView(activity).apply {
                setText(textId)
                setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
            }
            // Wraps its content and does not take focus.
            val popup = PopupWindow(text, -2, -2, false)
            // Only a hint marked dismissible reacts to taps outside it.
            popup.isOutsideTouchable = dismissible
            text.setOnClickListener {
                // The popup closes before the tap callback runs.
                popup.dismiss()
                onClick?.invoke()
            }
            // Its top-left corner goes at the anchor's left edge and bottom, just under the
            // anchor.
            popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, anchor.left, anchor.bottom)
            return popup
        }
    }
}
