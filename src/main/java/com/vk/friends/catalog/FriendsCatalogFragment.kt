/*
 * Catalog screen for friends, which uses FriendsCatalogConfiguration and a FriendsCatalogVh root.
 * MarkAsReadOnBind sends a single friends.markRequestsAsViewed request when the first block of
 * users is bound.
 */
package com.vk.friends.catalog

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.analytics.CatalogBindListener
import com.vk.catalog2.core.api.toCatalogObservable
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.catalog2.core.holders.friends.FriendsCatalogVh
import org.json.JSONObject

/** The friends catalog: requests, friends and suggestions. */
class FriendsCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = FriendsCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_friends)

    /**
     * The last argument is true only when the screen was not launched for a result.
     */
    override fun createRootViewHolder(params: CatalogEntryPointParams) = FriendsCatalogVh(this, configuration(), params, title(), !isLaunchedForResult())

    /** Marks friend requests as seen once a block of them is shown. */
    class MarkAsReadOnBind : CatalogBindListener {
        // Set before the request goes out, so later binds do not send a second request while one
        // is pending.
        private var marked = false

        override fun onBind(block: UIBlock) {
            if (marked || block.dataType != CatalogDataType.DATA_TYPE_USERS) return
            marked = true
            // A failure clears the flag, so the next users block that binds tries again. A success
            // leaves the flag set for this listener's lifetime.
            FriendsMarkRequestsAsViewed().toCatalogObservable().subscribe({ }, { marked = false })
        }
    }

    private class FriendsMarkRequestsAsViewed : ApiRequest<Boolean>("friends.markRequestsAsViewed") {
        /**
         * Returns true only when "response" is the integer 1. A missing or other value gives
         * false.
         */
        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
    }
}
