package com.vk.core.ui.themes

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * The new-design flag, kept in the app's preferences; switched on by the design activation.
 */
object MilkshakeHelper {
    private const val PREFERENCES = "milkshake"
    private const val KEY_ENABLED = "enabled"

    /**
     * False when no app context is held yet or the flag was never written.
     */
    fun isEnabled(): Boolean =
        AppContextHolder.context?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)?.getBoolean(KEY_ENABLED, false) ?: false

    /** Stores [value]; with [notifySubscribers] the theme observers are told to repaint. */
    fun setValue(context: Context, value: Boolean, notifySubscribers: Boolean) {
        // apply() writes to disk later, but isEnabled sees the new value at once. Setting the
        // unchanged theme again still runs every callback.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, value).apply()
        if (notifySubscribers) VKThemeHelper.setTheme(VKThemeHelper.currentTheme())
    }
}
