package com.vk.music.suggestions

import android.content.Context

/**
 * The music searches the user went on to use, newest first, kept on the device to suggest them
 * again.
 */
class MusicSuggestionModel(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Stored as one newline-joined string. Empty pieces are dropped, and a missing key gives an
     * empty list.
     */
    fun recentQueries(): List<String> = prefs.getString(KEY_RECENT, null)?.split('\n')?.filter { it.isNotEmpty() }.orEmpty()

    fun saveQuery(query: String) {
        if (query.isBlank()) return
        // The newest query goes first and older copies go away, keeping at most 10. Saving b over
        // [a,b,c] gives [b,a,c].
        val recent = (listOf(query) + recentQueries().filter { it != query }).take(MAX_RECENT)
        prefs.edit().putString(KEY_RECENT, recent.joinToString("\n")).apply()
    }

    private companion object {
        const val PREFS = "music_suggestions"
        const val KEY_RECENT = "recent_queries"
        const val MAX_RECENT = 10
    }
}
