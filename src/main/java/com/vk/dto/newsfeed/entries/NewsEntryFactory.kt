/*
 * Turns one feed JSON object into a NewsEntry subclass chosen by the type string. The
 * caller-supplied owners map gives each item its author. Unknown types fall back to a plain
 * NewsEntry.
 */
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
        // Reads owner_id, falls back to source_id, and gives 0 when neither is present.
        val ownerId = json.optInt("owner_id", json.optInt("source_id"))
        val id = json.optInt("id", json.optInt("post_id"))
        // For "ads_post", the nested "post" object is parsed recursively as a post with the same
        // owners; getJSONObject throws when it is absent.
        return when (type) {
            "post" -> Post(ownerId, id, json.optString("text"), owners.get(ownerId),
                json.optJSONObject("likes")?.optInt("user_likes") == 1,
                json.optJSONObject("likes")?.optInt("count") ?: 0,
                json.optBoolean("is_favorite"))
            "ads_post" -> PromoPost(create("post", json.getJSONObject("post"), owners) as Post, json.optString("ad_data", null))
            "latest_news" -> LatestNewsItem(ownerId, id, json.optString("title"), json.optString("link"))
            else -> NewsEntry(type, ownerId, id, json.optString("text"), owners.get(ownerId))
        }
    }
}
