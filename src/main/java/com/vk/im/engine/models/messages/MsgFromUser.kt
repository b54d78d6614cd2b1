package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach

/**
 * A message a user wrote, with its attaches and the messages it forwards.
 */
class MsgFromUser(
    localId: Int,
    vkId: Int,
    val attachList: MutableList<Attach> = mutableListOf(),
    val fwdList: List<MsgFromUser> = emptyList()
) : Msg(localId, vkId) {

    /**
     * The first attach that matches, looking into forwarded messages too when [recursive].
     */
    fun findAttach(predicate: (Attach) -> Boolean, recursive: Boolean): Attach? {
        // Own attaches are searched before any forwarded message. Among forwards, the first in
        // list order wins.
        return attachList.firstOrNull(predicate)
            ?: if (recursive) fwdList.firstNotNullOfOrNull { it.findAttach(predicate, true) } else null
    }

    /**
     * Puts [attach] in place of the attach with its local id; false when there is none.
     */
    fun replaceAttach(attach: Attach): Boolean {
        val index = attachList.indexOfFirst { it.localId == attach.localId }
        if (index >= 0) {
            attachList[index] = attach
            return true
        }
        // Goes to forwarded messages only when no own attach matched, and stops at the first
        // replacement.
        return fwdList.any { it.replaceAttach(attach) }
    }
}
