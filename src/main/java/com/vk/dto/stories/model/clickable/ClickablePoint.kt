package com.vk.dto.stories.model.clickable

import org.json.JSONObject

/**
 * A corner of a tap area on a story or photo, in the image's pixels.
 */
data class ClickablePoint(val x: Int, val y: Int) {

    fun toJson(): JSONObject = JSONObject().put("x", x).put("y", y)

    /**
     * coords must hold an even count. Each value rounds to the nearest integer, e.g. 2.5 becomes
     * 3.
     */
    companion object {
        /** Reads x/y pairs, e.g. the four corners of a mapped rectangle. */
        fun fromPoints(coords: FloatArray): List<ClickablePoint> =
            (coords.indices step 2).map { ClickablePoint(Math.round(coords[it]), Math.round(coords[it + 1])) }
    }
}
