/*
 * Models a music restriction notice with a title, an image, optional body text and an optional
 * action button, and converts it to and from both the Serializer stream format and JSON. The
 * stream constructor and writeToParcel must read and write the seven fields in the same order, and
 * CREATOR rebuilds instances from that stream. JSON parsing goes through parseJson in the
 * companion, while toJson hands the nested button object to MusicDynamicRestrictionJsonFiller.
 * Equality and hashing cover all seven fields.
 */
package com.vk.dto.music

import com.vk.core.serialize.JSONSerialize
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.vk.dto.common.data.JsonObjBuilder
import com.vk.dto.common.data.JsonParser

import org.json.JSONObject

class MusicDynamicRestriction(
    val title: String,
    val image: Image,
    val content: String? = null,
    val buttonTitle: String? = null,
    val buttonUrl: String? = null,
    val buttonType: String? = null,
    val text: String? = null
) : Serializer.StreamParcelableAdapter(), JSONSerialize {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null title becomes an empty
     * string and a missing image becomes Image.EMPTY_IMAGE, so the non-null properties hold.
     */
    constructor(serializer: Serializer) : this(
        serializer.readString().orEmpty(),
        serializer.readStreamParcelable<Image>(Image::class.java.classLoader) ?: Image.EMPTY_IMAGE,
        serializer.readString(),
        serializer.readString(),
        serializer.readString(),
        serializer.readString(),
        serializer.readString()
    )

    /**
     * Copies field by field; the same Image instance is shared with the source.
     */
    constructor(restriction: MusicDynamicRestriction) : this(
        restriction.title,
        restriction.image,
        restriction.content,
        restriction.buttonTitle,
        restriction.buttonUrl,
        restriction.buttonType,
        restriction.text
    )

    /**
     * Builds a temporary instance with parseJson and copies its fields through the copy
     * constructor.
     */
    constructor(json: JSONObject) : this(parseJson(json))

    /**
     * Writes only title, text and the button; image and content are not emitted, so parsing the
     * result back gives content equal to text and an empty image.
     */
    override fun toJson(): JSONObject = JsonObjBuilder.build {
        it.put("title", title)
        it.put("text", text)
        // The button object is added when at least one of its three fields is set; for example, a
        // lone buttonUrl still produces a button whose title and type are passed as null.
        if (buttonTitle != null || buttonUrl != null || buttonType != null) {
            it.put("button", JsonObjBuilder.build(MusicDynamicRestrictionJsonFiller(this)))
        }
    }

    override fun writeToParcel(serializer: Serializer) {
        serializer.writeString(title)
        serializer.writeStreamParcelable(image)
        serializer.writeString(content)
        serializer.writeString(buttonTitle)
        serializer.writeString(buttonUrl)
        serializer.writeString(buttonType)
        serializer.writeString(text)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MusicDynamicRestriction) return false

        if (title != other.title) return false
        if (image != other.image) return false
        if (content != other.content) return false
        if (buttonTitle != other.buttonTitle) return false
        if (buttonUrl != other.buttonUrl) return false
        if (buttonType != other.buttonType) return false
        if (text != other.text) return false

        return true
    }

    /**
     * Combines the same seven fields that equals compares, with the 31 multiplier and 0 for each
     * null field, so equal objects hash equally.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (buttonTitle?.hashCode() ?: 0)
        result = 31 * result + (buttonUrl?.hashCode() ?: 0)
        result = 31 * result + (buttonType?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MusicDynamicRestriction(title=$title, image=$image, content=$content, btnTitle=$buttonTitle, btnUrl=$buttonUrl, btnType=$buttonType, text=$text)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MusicDynamicRestriction> = object : Serializer.Creator<MusicDynamicRestriction>() {
            override fun createFromSerializer(serializer: Serializer): MusicDynamicRestriction =
                MusicDynamicRestriction(serializer)

            override fun newArray(size: Int): Array<MusicDynamicRestriction?> = arrayOfNulls(size)
        }

        init {
            object : JsonParser<MusicDynamicRestriction>() {
                override fun parse(json: JSONObject): MusicDynamicRestriction = MusicDynamicRestriction(json)
            }
        }

        /**
         * optString returns an empty string rather than null for a missing key, so title, text and
         * content are never null here.
         */
        private fun parseJson(json: JSONObject): MusicDynamicRestriction {
            val title = json.optString("title")
            val text = json.optString("text")
            // The content is read from the "text" key as well
            val content = json.optString("text")
            val icons = if (json.has("icons")) Image(json.getJSONArray("icons")) else Image.EMPTY_IMAGE
            val btnTitle: String?
            val btnUrl: String?
            val btnType: String?
            if (json.has("button")) {
                // A "button" key without an "action" object leaves url and type null while the
                // title is still read; with no "button" key, all three stay null.
                val btn = json.optJSONObject("button")
                btnTitle = btn?.optString("title")
                if (btn != null && btn.has("action")) {
                    val action = btn.optJSONObject("action")
                    btnUrl = action.optString("url")
                    btnType = action.optString("type")
                } else {
                    btnUrl = null
                    btnType = null
                }
            } else {
                btnTitle = null
                btnUrl = null
                btnType = null
            }
            return MusicDynamicRestriction(
                title,
                icons,
                content,
                btnTitle,
                btnUrl,
                btnType,
                text
            )
        }
    }
}
