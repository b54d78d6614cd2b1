package com.vk.dto.stories.model.clickable

import org.json.JSONObject

/**
 * A tap area opening the profile of the user [userId], mentioned as [mention]; the colours, when
 * given, override the [style]'s.
 */
class ClickableMention(
    val userId: Int,
    val mention: String,
    val style: String,
    val textColor: String?,
    val underlineColor: String?,
    area: List<ClickablePoint>
) : ClickableSticker("mention", area) {

    /**
     * The mention is written as "[id<userId>|<mention>]", for example "[id5|name]". putOpt leaves
     * out a colour key when its value is null.
     */
    override fun toJson(): JSONObject = super.toJson().put("mention", "[id$userId|$mention]").put("style", style)
        .putOpt("text_color", textColor).putOpt("underline_color", underlineColor)
}
