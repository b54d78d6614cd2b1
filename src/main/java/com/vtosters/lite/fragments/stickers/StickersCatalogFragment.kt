package com.vtosters.lite.fragments.stickers

import com.vk.catalog2.core.R
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.fragment.StickersCatalogConfiguration

/** The sticker store. */
class StickersCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = StickersCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_stickers)
}
