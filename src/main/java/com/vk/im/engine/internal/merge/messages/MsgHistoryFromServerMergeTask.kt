package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Writes a message loaded from the server over the stored one with the same server id, keeping
 * its local id and which transcripts the user has open.
 */
class MsgHistoryFromServerMergeTask(private val msg: Msg) {

    fun execute(env: ImEnvironment) {
        env.storageManager.transaction { storage ->
            val stored = storage.msgStorage.getMsgByVkId(msg.vkId)
            if (stored != null) {
                // Takes the stored local id so that putMsg replaces the stored entry instead of
                // adding a second one.
                msg.localId = stored.localId
                if (stored is MsgFromUser && msg is MsgFromUser) {
                    for (attach in attaches(msg)) {
                        // Attaches match by local id, which for server attaches is the server id.
                        // The search includes forwarded messages.
                        val old = stored.findAttach({ it.localId == attach.localId }, true)
                        if (attach is AttachAudioMsg && old is AttachAudioMsg) attach.isTranscriptShown = old.isTranscriptShown
                    }
                }
            }
            storage.msgStorage.putMsg(msg)
        }
    }

    private fun attaches(msg: MsgFromUser): List<Attach> = msg.attachList + msg.fwdList.flatMap { attaches(it) }
}
