package com.vk.dto.stories.model.clickable

import org.json.JSONArray
import org.json.JSONObject

/**
 * A tap area of a story or photo: its [type], its [area] and what a tap opens.
 */
abstract class ClickableSticker(val type: String, val area: List<ClickablePoint>) {

    /**
     * Points are written in the order of area. Subclasses add their own fields to this object.
     */
    open fun toJson(): JSONObject =
        JSONObject().put("type", type).put("clickable_area", JSONArray(area.map { it.toJson() }))
}
