package com.vk.catalog2.core.api.music

import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.api.SearchRequestFactory

/** The search of the music catalog [entryPoint]: artists and tracks by name. */
class CatalogGetAudioSearchRequestFactory(parser: CatalogParser, entryPoint: String) : SearchRequestFactory(parser, entryPoint)
