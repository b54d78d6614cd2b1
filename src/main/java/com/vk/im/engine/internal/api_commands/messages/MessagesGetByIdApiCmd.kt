/*
 * Calls messages.getById with the ids joined by commas and the language code, and turns the
 * response object into messages keyed by server id.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONObject

/**
 * Loads messages by their server ids, their transcripts in [languageCode].
 */
class MessagesGetByIdApiCmd(
    private val ids: IntCollection,
    private val awaitNetwork: Boolean,
    private val languageCode: String
) : ApiCommand<EntityIntMap<Msg>>() {

    override fun onExecute(manager: VKApiManager): EntityIntMap<Msg> {
        // Writes a comma before every id except the first. For example, ids 5, 7 and 9 give
        // "5,7,9", and no ids give an empty string.
        val messageIds = buildString { ids.forEach { if (isNotEmpty()) append(','); append(it) } }
        val call = MethodCall("messages.getById", mapOf("message_ids" to messageIds, "lang" to languageCode), awaitNetwork = awaitNetwork)
        // The body is parsed as JSON, and its response object goes to MsgApiParser.parseItems.
        return manager.execute(call, VKApiResponseParser { MsgApiParser.parseItems(JSONObject(it).getJSONObject("response")) })
    }
}
