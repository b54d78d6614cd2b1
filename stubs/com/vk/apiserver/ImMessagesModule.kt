// Part of the API server stand-in (see ApiServer.kt): the messaging engine's methods. Messages are
// in the data's "messages" list; a group's "messages_allowed" says whether it may message the user.
package com.vk.apiserver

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
            val attachments = call.list("messages").filterObjects { it.optInt("id") == messageId }
                .optJSONObject(0)?.optJSONArray("attachments")
            val audio = attachments?.filterObjects { a ->
                a.optJSONObject("audio_message")?.let { it.optInt("owner_id") == ownerId && it.optInt("id") == audioId } == true
            }?.optJSONObject(0)?.getJSONObject("audio_message")
                ?: throw ApiError(100, "One of the parameters specified was missing or invalid: audio_message_id")
            if (audio.optString("transcript_state") != "done") audio.put("transcript_state", "in_progress")
            1
        }
        server.method("messages.allowMessagesFromGroup") { call -> setMessagesAllowed(call, true) }
        server.method("messages.denyMessagesFromGroup") { call -> setMessagesAllowed(call, false) }
    }

    private fun setMessagesAllowed(call: ApiCall, allowed: Boolean): Int {
        val groupId = call.int("group_id")
        val group = call.list("groups").filterObjects { it.optInt("id") == groupId }.optJSONObject(0)
            ?: throw ApiError(100, "One of the parameters specified was missing or invalid: group_id")
        group.put("messages_allowed", allowed)
        return 1
    }
}
