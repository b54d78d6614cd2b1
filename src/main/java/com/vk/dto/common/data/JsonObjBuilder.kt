package com.vk.dto.common.data

import org.json.JSONObject

/**
 * Builds a JSONObject by handing a [JsonObj] to a filler.
 */
object JsonObjBuilder {

    /**
     * The filler writes into a fresh object, and that object's JSONObject is returned.
     */
    @JvmStatic
    fun build(filler: (JsonObj) -> Unit): JSONObject = JsonObj().also(filler).json
}
