package com.vk.stat.scheme

/**
 * Names the statistics scheme gives to the app's screens.
 */
object SchemeStat {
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
}
