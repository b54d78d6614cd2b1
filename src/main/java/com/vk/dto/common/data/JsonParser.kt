package com.vk.dto.common.data

import org.json.JSONObject

/**
 * Builds one model from its JSON object.
 */
abstract class JsonParser<T> {
    /**
     * Each subclass turns exactly one JSON object into one T.
     */
    abstract fun parse(json: JSONObject): T
}
