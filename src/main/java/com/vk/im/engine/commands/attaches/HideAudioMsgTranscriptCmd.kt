/*
 * Marks a stored audio-message attachment's transcript as hidden inside a storage transaction.
 * Only when that flag actually changes does it notify listeners that the owning message changed,
 * and it makes no network request.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.base.BaseImEngineCmd
import com.vk.im.engine.models.attaches.AttachAudioMsg

/**
 * This cmd closes transcript for the [AttachAudioMsg].
 *
 * Calling this cmd doesn't cause send any network requests or change transcript state.
 */
class HideAudioMsgTranscriptCmd(
    private val msgLocalId: Int,
    private val dialogId: Int,
    val attachLocalId: Int
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // The flag is set inside the transaction, so the change event fires after the transaction
        // finishes and only when something was written.
        var attachUpdated = false

        env
            .storageManager
            .transaction { storage ->
                val attach = storage.msgStorage.getAttach(attachLocalId)

                // A missing attach, an attach of another type, or one whose transcript is already
                // hidden leaves storage untouched, so running the command again does nothing.
                if (attach is AttachAudioMsg && attach.isTranscriptShown) {
                    attachUpdated = true
                    attach.isTranscriptShown = false

                    env.storageManager.msgStorage.updateAttach(attach)
                }
            }

        if (attachUpdated) {
            env
                .events
                .notifyMsgChanged(null, msgLocalId)
        }
    }

    /**
     * Two commands are equal when all three ids match, and hashCode mixes the same three fields so
     * that equal commands hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is HideAudioMsgTranscriptCmd
            && msgLocalId == other.msgLocalId
            && dialogId == other.dialogId
            && attachLocalId == other.attachLocalId)
    }

    override fun hashCode(): Int {
        var result = msgLocalId
        result = 31 * result + dialogId
        result = 31 * result + attachLocalId
        return result
    }

    override fun toString(): String {
        return "HideAudioMsgTranscriptCmd(msgLocalId=$msgLocalId, dialogId=$dialogId, attachLocalId=$attachLocalId)"
    }
}
