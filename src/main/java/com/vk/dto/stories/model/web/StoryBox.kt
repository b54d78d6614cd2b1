package com.vk.dto.stories.model.web

import org.json.JSONObject

/**
 * A story a web app hands to the camera: the stickers to put in the editor, as the app's JSON gives them.
 */
class StoryBox(val json: String) {

    /**
     * A missing stickers array gives an empty list. Invalid JSON, or an element that isn't an
     * object, throws here at construction.
     */
    val stickers: List<Sticker> = JSONObject(json).optJSONArray("stickers")?.let { array ->
        (0 until array.length()).map { Sticker.parse(array.getJSONObject(it)) }
    }.orEmpty()

    /**
     * An image sticker: [source] is a link or a data URI, [relationWidth] its width as a part of the
     * editor's, [translationX] and [translationY] its centre's offset from the editor's as parts of the editor's size.
     */
    class Sticker(
        val source: String,
        val relationWidth: Float,
        val translationX: Float,
        val translationY: Float,
        val rotation: Float
    ) {
        companion object {
            fun parse(json: JSONObject): Sticker {
                val sticker = json.getJSONObject("sticker")
                // A missing transform falls back to the defaults: half the editor's width,
                // centred, and no rotation.
                val transform = sticker.optJSONObject("transform") ?: JSONObject()
                // A non-empty blob wins over url. With neither present, getString throws.
                return Sticker(
                    sticker.optString("blob").ifEmpty { sticker.getString("url") },
                    transform.optDouble("relation_width", 0.5).toFloat(),
                    transform.optDouble("translation_x", 0.0).toFloat(),
                    transform.optDouble("translation_y", 0.0).toFloat(),
                    transform.optDouble("rotation", 0.0).toFloat()
                )
            }
        }
    }
}
