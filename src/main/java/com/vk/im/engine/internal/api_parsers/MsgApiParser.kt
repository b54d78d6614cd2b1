/*
 * Reads the items array into messages keyed by server id. Forwarded messages are read recursively,
 * and only voice-message attachments are kept.
 */
package com.vk.im.engine.internal.api_parsers

import android.util.SparseArray
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads messages as the API returns them; a message read here takes its server id as local id
 * until it is merged with the stored one.
 */
object MsgApiParser {

    fun parseItems(response: JSONObject): EntityIntMap<Msg> {
        val items = response.getJSONArray("items")
        val messages = SparseArray<Msg>()
        for (i in 0 until items.length()) {
            val msg = parseMsg(items.getJSONObject(i))
            // A later item with the same id replaces an earlier one.
            messages.put(msg.vkId, msg)
        }
        return EntityIntMap(messages)
    }

    private fun parseMsg(json: JSONObject): MsgFromUser {
        // A missing id reads as 0.
        val vkId = json.optInt("id")
        // Attachments without an audio_message object become null and are dropped by mapNotNull.
        val attaches = json.optJSONArray("attachments").objects().mapNotNull { parseAttach(it) }
        // Forwarded messages go through the same parsing, so nested forwards are read at every
        // depth.
        val forwarded = json.optJSONArray("fwd_messages").objects().map { parseMsg(it) }
        // The server id fills both id slots of the message.
        return MsgFromUser(vkId, vkId, attaches.toMutableList(), forwarded)
    }

    private fun parseAttach(json: JSONObject): Attach? {
        val audio = json.optJSONObject("audio_message") ?: return null
        // A missing owner_id or id throws. A missing transcript reads as an empty string, and a
        // missing or unknown transcript_state means not requested.
        return AttachAudioMsg(
            ownerId = audio.getInt("owner_id"),
            id = audio.getInt("id"),
            transcript = audio.optString("transcript"),
            transcriptState = when (audio.optString("transcript_state")) {
                "in_progress" -> AttachAudioMsg.TRANSCRIPT_IN_PROGRESS
                "done" -> AttachAudioMsg.TRANSCRIPT_DONE
                "error" -> AttachAudioMsg.TRANSCRIPT_FAILED
                else -> AttachAudioMsg.TRANSCRIPT_NOT_REQUESTED
            }
        )
    }

    /**
     * optJSONArray gives null for a missing array, and that reads here as an empty list.
     */
    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }
}
