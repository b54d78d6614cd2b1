// Part of the API server stand-in (see ApiServer.kt): the messaging engine's methods. Messages are
// in the data's "messages" list; a group's "messages_allowed" says whether it may message the user.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object ImMessagesModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("messages.getById") { call ->
            val ids = call.ints("message_ids")
            val items = call.list("messages").filterObjects { it.optInt("id") in ids }
            JSONObject().put("count", items.length()).put("items", items)
        }
        server.method("messages.recogniseAudioMessage") { call ->
            val messageId = call.int("message_id")
            val ownerId = call.int("owner_id")
            val audioId = call.int("audio_message_id")
            val message = call.list("messages").filterObjects { it.optInt("id") == messageId }.optJSONObject(0)
            val audio = message?.let { attachments(it) }?.mapNotNull { it.optJSONObject("audio_message") }
                ?.firstOrNull { it.optInt("owner_id") == ownerId && it.optInt("id") == audioId }
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: audio_message_id")
            if (audio.optString("transcript_state") != "done") audio.put("transcript_state", "in_progress")
            1
        }
        server.method("messages.allowMessagesFromGroup") { call -> setMessagesAllowed(call, true) }
        server.method("messages.denyMessagesFromGroup") { call -> setMessagesAllowed(call, false) }
    }

    /** The attachments of [message] and of the messages it forwards, however deep. */
    private fun attachments(message: JSONObject): List<JSONObject> {
        val own = message.optJSONArray("attachments") ?: JSONArray()
        val forwarded = message.optJSONArray("fwd_messages") ?: JSONArray()
        return (0 until own.length()).map { own.getJSONObject(it) } + (0 until forwarded.length()).flatMap { attachments(forwarded.getJSONObject(it)) }
    }

    private fun setMessagesAllowed(call: ApiCall, allowed: Boolean): Int {
        val groupId = call.int("group_id")
        val group = call.list("groups").filterObjects { it.optInt("id") == groupId }.optJSONObject(0)
            ?: throw ApiError(100, "One of the parameters specified was missing or invalid: group_id")
        group.put("messages_allowed", allowed)
        return 1
    }
}
