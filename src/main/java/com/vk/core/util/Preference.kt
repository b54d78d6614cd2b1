/*
 * Reads and writes booleans in named private preference files, or opens the default file. Both go
 * through AppContextHolder.context, which must be set first.
 */
package com.vk.core.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's settings: the default preferences and named preference files.
 */
object Preference {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDefaultPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context)

    private fun prefs(name: String): SharedPreferences = AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(name: String, key: String, default: Boolean = false): Boolean = prefs(name).getBoolean(key, default)

    /**
     * apply() changes the in-memory value at once and writes to disk in the background.
     */
    @JvmStatic
    fun putBoolean(name: String, key: String, value: Boolean) = prefs(name).edit().putBoolean(key, value).apply()
}
