package com.vk.dto.stories.model.clickable

import org.json.JSONObject

/**
 * A tap area opening the search of [hashtag].
 */
class ClickableHashtag(val hashtag: String, val style: String, area: List<ClickablePoint>) : ClickableSticker("hashtag", area) {

    /**
     * Adds the hashtag and style to whatever the base class writes.
     */
    override fun toJson(): JSONObject = super.toJson().put("hashtag", hashtag).put("style", style)
}
