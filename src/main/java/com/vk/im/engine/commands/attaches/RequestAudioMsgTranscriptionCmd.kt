/*
 * Fetches an audio message's transcript from the server. It loads the stored message and
 * attachment, then refetches the message by its server id. If the fresh copy already has a
 * finished transcript, it merges that copy into storage and reports it as received. Otherwise it
 * starts recognition on the server and replaces any pending delayed-failure job for this message
 * with a new one that fires after the configured timeout. Messages that are not MsgFromUser, local
 * messages, and messages without a matching audio attach are ignored.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.base.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCmd
import com.vk.im.engine.internal.api_commands.messages.RecogniseAudioMessageApiCmd
import com.vk.im.engine.internal.jobs.msg.MsgFailAudioTranscriptWithDelayJob
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.collection.intListOf

class RequestAudioMsgTranscriptionCmd(
    private val msgLocalId: Int,
    private val attachLocalId: Int,
    private val awaitNetwork: Boolean = true,
    private val changerTag: Any? = null
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val msg = env.storageManager.msgStorage.getMsg(msgLocalId)
        // Attach lookup runs only on a MsgFromUser, and true is passed as the second argument of
        // findAttach. A match that is not an AttachAudioMsg becomes null.
        val attach = msg
            ?.run {
                (this as? MsgFromUser)
                    ?.findAttach({ it.localId == attachLocalId }, true)
            }
            ?.let { it as? AttachAudioMsg }

        // Local messages are skipped before any network call, because every later request is keyed
        // by msg.vkId.
        if (msg !is MsgFromUser || msg.isLocal || attach == null) {
            return
        }

        val history = env
            .apiManager
            .execute(MessagesGetByIdApiCmd(intListOf(msg.vkId), awaitNetwork, env.languageCode))

        // The fresh attach is matched by the stored attach's localId. The merge path runs only
        // when the server copy still holds that attachment and reports isTranscriptDone.
        val freshMsg = history[msg.vkId] as? MsgFromUser
        val actualAttach = freshMsg
            ?.findAttach({ it.localId == attach.localId }, true)
            ?.let { it as? AttachAudioMsg }

        if (freshMsg != null && actualAttach?.isTranscriptDone == true) {
            MsgHistoryFromServerMergeTask(freshMsg)
                .execute(env)

            env
                .events
                .notifyMsgReceived(changerTag, freshMsg)
        } else {
            env
                .apiManager
                .execute(RecogniseAudioMessageApiCmd(msg.vkId, attach.ownerId, attach.id, awaitNetwork))

            // Cancelling before submitting means a repeated request restarts the timeout for this
            // msgLocalId instead of adding a second job.
            env
                .jobManager
                .cancel { it is MsgFailAudioTranscriptWithDelayJob && it.msgLocalId == msgLocalId }

            val time = env.config.audioTranscriptTimeout

            env
                .jobManager
                .submit(MsgFailAudioTranscriptWithDelayJob(msgLocalId, attachLocalId, time))
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is RequestAudioMsgTranscriptionCmd
            && msgLocalId == other.msgLocalId
            && attachLocalId == other.attachLocalId
            && awaitNetwork == other.awaitNetwork
            && changerTag == other.changerTag)
    }

    override fun hashCode(): Int {
        var result = msgLocalId
        result = 31 * result + attachLocalId
        result = 31 * result + (if (awaitNetwork) 1 else 0)
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RequestAudioMsgTranscriptionCmd(msgLocalId=$msgLocalId, attachLocalId=$attachLocalId, awaitNetwork=$awaitNetwork, changerTag=$changerTag)"
    }
}
