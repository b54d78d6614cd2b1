/*
 * Shows music search, built like the music catalog page but with the search configuration, a
 * search factory for "music_search" and a vertical list layout.
 */
package com.vk.music.fragment

import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.R
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.catalog2.core.holders.music.MusicSearchCatalogVh
import com.vk.music.catalog.MusicSearchCatalogConfiguration
import com.vk.music.suggestions.MusicSuggestionModel

/** Music search. */
class MusicDiscoverSearchCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = MusicSearchCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_music_search)

    /**
     * configuration() supplies both the holder's configuration and the parser used by the search
     * request factory.
     */
    override fun createRootViewHolder(params: CatalogEntryPointParams) = MusicSearchCatalogVh(
        this, configuration(), params, CatalogGetAudioSearchRequestFactory(configuration().parser(), "music_search"), true,
        MusicSuggestionModel(requireContext()), LayoutResources.catalog_list_vertical
    )
}
