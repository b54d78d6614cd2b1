package com.vk.api.utils

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * The object that a short address names: its type ("user", "group") and id.
 */
class UtilsResolveScreenName(screenName: String) : ApiRequest<Pair<String, Int>>("utils.resolveScreenName") {

    init {
        addParam("screen_name", screenName)
    }

    /**
     * Throws JSONException when response, type or object_id is missing.
     */
    override fun parseResponse(json: JSONObject) = json.getJSONObject("response").let { it.getString("type") to it.getInt("object_id") }
}
