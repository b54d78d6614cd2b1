/*
 * A vertical header of two texts: the app name in 20sp above a 14sp message.
 */
package com.vk.identity.views

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.vk.core.util.Screen

/**
 * The top of an app's identity request: the app's name and what it asks.
 */
class IdentityHeaderView(context: Context) : LinearLayout(context) {

    private val appView = TextView(context).apply { textSize = 20f }
    private val messageView = TextView(context).apply { textSize = 14f }

    init {
        orientation = VERTICAL
        setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(8))
        addView(appView)
        addView(messageView)
    }

    fun setApp(app: String) {
        appView.text = app
    }

    fun setMessage(@StringRes message: Int) {
        // Formats the message with the app name shown at that moment. setApp must therefore come
        // first, and a later setApp leaves the message unchanged.
        messageView.text = context.getString(message, appView.text)
    }
}
