/*
 * Thin wrapper over the private preferences file music_player. Every write uses apply, so it is
 * queued rather than finished before returning.
 */
package com.vk.audioipc.core.preference

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * The player's saved flags: whether it and its service run, and today's background listening.
 */
class PlayerPrefs private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("music_player", Context.MODE_PRIVATE)

    /**
     * Both readers return 0 until setPlayed has run once.
     */
    fun getLastPlayedTime() = prefs.getLong(LAST_PLAYED, 0)

    fun getTimePlayedInBackground() = prefs.getLong(BACKGROUND_MS, 0)

    /**
     * Both values go in one edit, so they are saved together.
     */
    fun setPlayed(time: Long, timePlayedInBackground: Long) {
        prefs.edit().putLong(LAST_PLAYED, time).putLong(BACKGROUND_MS, timePlayedInBackground).apply()
    }

    fun setPlayerActive(active: Boolean) {
        prefs.edit().putBoolean("player_active", active).apply()
    }

    fun setServiceActive(active: Boolean) {
        prefs.edit().putBoolean("service_active", active).apply()
    }

    companion object {
        private const val LAST_PLAYED = "last_played"
        private const val BACKGROUND_MS = "background_ms"

        /**
         * Each call builds a new wrapper; all of them read and write the same preferences file.
         */
        @JvmStatic
        fun getInstance() = PlayerPrefs(AppContextHolder.context)
    }
}
