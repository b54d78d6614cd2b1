/*
 * Shows the viewer's own music catalog, with search requests built from the configuration's parser
 * and suggestions taken from MusicSuggestionModel.
 */
package com.vk.music.fragment

import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.catalog2.core.holders.music.MusicCatalogVh
import com.vk.music.catalog.MusicCatalogConfiguration
import com.vk.music.suggestions.MusicSuggestionModel

/** The viewer's music catalog. */
class MusicCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = MusicCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_music)

    /**
     * The holder gets this fragment, the configuration, a search factory for "music" and a
     * suggestion model, with the last argument left null.
     */
    override fun createRootViewHolder(params: CatalogEntryPointParams) = MusicCatalogVh(
        this, configuration(), params, CatalogGetAudioSearchRequestFactory(configuration().parser(), "music"), MusicSuggestionModel(requireContext()), null
    )
}
