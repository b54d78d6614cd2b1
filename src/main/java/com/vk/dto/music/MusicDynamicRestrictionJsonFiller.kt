/*
 * Fills the nested button JSON for a MusicDynamicRestriction: the button title at the top level,
 * plus an "action" object with url and type built by a local filler reading the same restriction.
 */
package com.vk.dto.music

import com.vk.dto.common.data.JsonObj
import com.vk.dto.common.data.JsonObjBuilder

internal class MusicDynamicRestrictionJsonFiller(
    private val restriction: MusicDynamicRestriction
) : (JsonObj) -> Unit {

    override fun invoke(json: JsonObj): Unit = with(json) {
        put("title", restriction.buttonTitle)
        class ActionFiller : (JsonObj) -> Unit {
            override fun invoke(json: JsonObj): Unit = with(json) {
                put("url", restriction.buttonUrl)
                put("type", restriction.buttonType)
            }
        }
        put("action", JsonObjBuilder.build(ActionFiller()))
    }
}
