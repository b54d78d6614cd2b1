package com.vk.core.serialize

import org.json.JSONObject

/**
 * A model that writes itself as JSON.
 */
interface JSONSerialize {
    /**
     * Lets a model be written as JSON without the caller knowing its fields.
     */
    fun toJson(): JSONObject
}
