/*
 * Wraps one document object from an API answer, reading each field once at construction, with 0 or
 * an empty string for missing keys. It is serialized as its raw JSON text, and CREATOR parses that
 * text back, so every field is rebuilt from the same JSON.
 */
package com.vk.api.base

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A document the user keeps: a file with its title, type, extension, url and image preview.
 */
class Document(private val json: JSONObject) : Serializer.StreamParcelableAdapter() {
    val id: Int = json.optInt("id")
    val ownerId: Int = json.optInt("owner_id")
    val title: String = json.optString("title")
    val size: Long = json.optLong("size")
    val ext: String = json.optString("ext")
    val url: String = json.optString("url")
    val type: Int = json.optInt("type")
    /**
     * The first size's src serves as preview; it is null when any level of this path is missing.
     */
    val previewUrl: String? = json.optJSONObject("preview")?.optJSONObject("photo")
        ?.optJSONArray("sizes")?.optJSONObject(0)?.optString("src")

    override fun writeToParcel(serializer: Serializer) = serializer.writeString(json.toString())

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Document>() {
            override fun createFromSerializer(serializer: Serializer) = Document(JSONObject(serializer.readString()))

            override fun newArray(size: Int) = arrayOfNulls<Document>(size)
        }
    }
}
