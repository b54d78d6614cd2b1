/*
 * Stores messages in a SparseArray keyed by local id, locked on that array; lookups by server id
 * or by attach scan only the messages from users, in local id order, and return the first match.
 */
package com.vk.im.engine.internal.storage

import android.util.SparseArray
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Messages kept in memory by local id, and their attaches.
 */
class MsgStorage {

    private val messages = SparseArray<Msg>()

    fun putMsg(msg: Msg) = synchronized(messages) { messages.put(msg.localId, msg) }

    fun getMsg(localId: Int): Msg? = synchronized(messages) { messages.get(localId) }

    fun getMsgByVkId(vkId: Int): Msg? = userMessages().firstOrNull { it.vkId == vkId }

    fun getAttach(localId: Int): Attach? =
        userMessages().firstNotNullOfOrNull { msg -> msg.findAttach({ it.localId == localId }, true) }

    fun updateAttach(attach: Attach) {
        // Stops at the first message whose own or forwarded attaches hold that local id; when none
        // does, nothing changes.
        userMessages().any { it.replaceAttach(attach) }
    }

    /**
     * Copies the user messages under the lock, so the scans above walk the copy without holding
     * it.
     */
    private fun userMessages(): List<MsgFromUser> = synchronized(messages) {
        (0 until messages.size()).mapNotNull { messages.valueAt(it) as? MsgFromUser }
    }
}
