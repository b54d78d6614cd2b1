/*
 * Marks an audio-message attachment's transcript as shown in a storage transaction and notifies
 * listeners of the message change. When no transcript has been requested yet, it then runs
 * RequestAudioMsgTranscriptionCmd for the same message and attachment.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.base.BaseImEngineCmd
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg

/**
 * This cmd opens transcript for the [AttachAudioMsg].
 *
 * Calling this cmd may cause send network requests, that will lead to receive actual
 * transcript state into [Attach].
 */
class ShowAudioMsgTranscriptCmd(
    private val msgLocalId: Int,
    private val dialogId: Int,
    val attachLocalId: Int
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // Both flags are captured in the transaction and acted on after it, so the event and the
        // request run outside it.
        var submitTranscriptRequest = false
        var attachUpdated = false

        env
            .storageManager
            .transaction { storage ->
                val attach = storage.msgStorage.getAttach(attachLocalId)

                // Attaches that are already shown are skipped, so a second call neither
                // re-notifies nor re-requests.
                if (attach is AttachAudioMsg && !attach.isTranscriptShown) {
                    // A request is queued only when isTranscriptNotRequested holds, and
                    // transcriptState changes in the same saved update.
                    if (attach.isTranscriptNotRequested) {
                        submitTranscriptRequest = true
                        attach.transcriptState = 1
                    }

                    attachUpdated = true
                    attach.isTranscriptShown = true

                    env.storageManager.msgStorage.updateAttach(attach)
                }
            }

        if (attachUpdated) {
            env
                .events
                .notifyMsgChanged(null, msgLocalId)
        }

        // The request runs after the change event with the default awaitNetwork and changerTag, so
        // listeners see the shown state before any network wait.
        if (submitTranscriptRequest) {
            env
                .execute(RequestAudioMsgTranscriptionCmd(msgLocalId, attachLocalId))
        }
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is ShowAudioMsgTranscriptCmd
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
        return "ShowAudioMsgTranscriptCmd(msgLocalId=$msgLocalId, dialogId=$dialogId, attachLocalId=$attachLocalId)"
    }
}
