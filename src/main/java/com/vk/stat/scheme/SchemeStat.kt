package com.vk.stat.scheme

/**
 * Names the statistics scheme gives to the app's screens.
 */
object SchemeStat {
    /**
     * Code keyed on name() or ordinal() changes meaning if entries are renamed or reordered.
     */
    enum class EventScreen {
        NOWHERE,
        DOCS_ALL,
        DOCS_TEXT,
        DOCS_ARCHIVES,
        DOCS_GIFS,
        DOCS_IMAGES,
        DOCS_AUDIOS,
        DOCS_VIDEOS,
        DOCS_EBOOKS,
        DOCS_OTHERS
    }

    /** The item a screen shows: of [type], with the owner and item ids or a link where known. */
    data class EventItem(val type: Type, val ownerId: Int?, val id: Int?, val url: String?) {
        enum class Type { MUSIC }
    }
}
