package com.vk.dto.newsfeed.entries

import android.util.SparseArray
import com.vk.dto.newsfeed.Owner
import org.json.JSONObject

/**
 * Builds feed items from the API's JSON, resolving their owners from [owners].
 */
object NewsEntryFactory {

    @JvmStatic
    fun create(type: String, json: JSONObject, owners: SparseArray<Owner>): NewsEntry {
        val ownerId = json.optInt("owner_id", json.optInt("source_id"))
        return NewsEntry(type, ownerId, json.optInt("id", json.optInt("post_id")), json.optString("text"), owners.get(ownerId))
    }
}
