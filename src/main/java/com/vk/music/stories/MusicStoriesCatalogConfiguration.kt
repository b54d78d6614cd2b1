package com.vk.music.stories

import com.vk.catalog2.core.DefaultCatalogConfiguration

/** The catalog of music to add to a story. */
class MusicStoriesCatalogConfiguration : DefaultCatalogConfiguration("music_stories")
