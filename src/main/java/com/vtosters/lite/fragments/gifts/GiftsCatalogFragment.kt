package com.vtosters.lite.fragments.gifts

import android.content.Context
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.music.fragment.StickersCatalogConfiguration
import com.vk.navigation.Navigator
import com.vtosters.lite.R
import java.util.ArrayList

/** The gifts catalog: the sticker store's packs, each given to a friend from its gift button. */
class GiftsCatalogFragment : BaseCatalogFragment() {

    /**
     * Uses the sticker store's configuration, so this catalog lists the same packs.
     */
    override fun createConfiguration() = StickersCatalogConfiguration()

    override fun title(): String = getString(R.string.gifts_catalog_title)

    companion object {
        private const val KEY_USER_IDS = "user_ids"
        private const val KEY_REF = "ref"

        /** Opens the catalog for the friends [userIds], told where it was opened from by [ref]. */
        @JvmStatic
        fun open(context: Context, userIds: ArrayList<Int>, ref: String?, @Suppress("UNUSED_PARAMETER") fromMessages: Boolean) {
            // fromMessages does not change what opens. Only the ids and ref go into the arguments,
            // under user_ids and ref.
            Navigator(GiftsCatalogFragment::class.java).apply {
                args.putIntegerArrayList(KEY_USER_IDS, userIds)
                args.putString(KEY_REF, ref)
            }.open(context)
        }
    }
}
