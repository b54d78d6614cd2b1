package com.vk.dto.stories.model

import org.json.JSONObject

/**
 * The stories list the server answers with after a change.
 */
class GetStoriesResponse(json: JSONObject) {

    val count: Int = json.optInt("count")

    /**
     * getJSONArray throws when "items" is missing. count is read on its own and may differ from
     * stories.size.
     */
    val stories: List<StoryEntry> = json.getJSONArray("items").let { items ->
        (0 until items.length()).map { StoryEntry(items.getJSONObject(it)) }
    }
}

/**
 * One story: its id and owner.
 */
class StoryEntry(json: JSONObject) {
    val id: Int = json.optInt("id")
    val ownerId: Int = json.optInt("owner_id")
}
