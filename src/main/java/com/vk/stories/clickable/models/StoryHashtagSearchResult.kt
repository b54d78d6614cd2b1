package com.vk.stories.clickable.models

import org.json.JSONObject

/**
 * Hashtags offered for a story sticker, without the leading "#".
 */
class StoryHashtagSearchResult(val items: List<String>) {

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): StoryHashtagSearchResult {
            // Throws JSONException when "items" is missing or not an array.
            val items = json.getJSONArray("items")
            return StoryHashtagSearchResult((0 until items.length()).map { items.getString(it) })
        }
    }
}
