package com.vk.dto.common.data

import org.json.JSONObject

/**
 * The object that a [JsonObjBuilder] filler writes into.
 */
class JsonObj(val json: JSONObject = JSONObject()) {

    fun put(key: String, value: Any?) {
        // Null is stored as JSONObject.NULL because putting a plain null would remove the key from
        // the output.
        json.put(key, value ?: JSONObject.NULL)
    }
}
