package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.messages.Msg

/**
 * Writes a message loaded from the server over the stored one with the same server id, keeping
 * its local id.
 */
class MsgHistoryFromServerMergeTask(private val msg: Msg) {

    fun execute(env: ImEnvironment) {
        env.storageManager.transaction { storage ->
            storage.msgStorage.getMsgByVkId(msg.vkId)?.let { msg.localId = it.localId }
            storage.msgStorage.putMsg(msg)
        }
    }
}
