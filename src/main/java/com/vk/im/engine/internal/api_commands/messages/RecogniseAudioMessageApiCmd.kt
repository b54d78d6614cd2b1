/*
 * Calls messages.recogniseAudioMessage with the message, owner and voice-message ids as strings.
 * The response body is ignored, so only an exception from execute reports a failure.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand

/**
 * Asks the server to transcribe the voice message [audioMsgId] of [ownerId] in message [msgVkId].
 */
class RecogniseAudioMessageApiCmd(
    private val msgVkId: Int,
    private val ownerId: Int,
    private val audioMsgId: Int,
    private val awaitNetwork: Boolean
) : ApiCommand<Unit>() {

    override fun onExecute(manager: VKApiManager) {
        // Each id is sent as its decimal string.
        val args = mapOf("message_id" to "$msgVkId", "owner_id" to "$ownerId", "audio_message_id" to "$audioMsgId")
        manager.execute(MethodCall("messages.recogniseAudioMessage", args, awaitNetwork = awaitNetwork), VKApiResponseParser { })
    }
}
