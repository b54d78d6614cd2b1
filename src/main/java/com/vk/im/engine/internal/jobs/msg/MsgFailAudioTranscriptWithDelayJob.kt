/*
 * In a single storage transaction, an attachment that is still a voice message in progress is set
 * to failed and saved.
 */
package com.vk.im.engine.internal.jobs.msg

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.im.engine.models.attaches.AttachAudioMsg

/**
 * Marks a voice message's transcript as failed when it is still in progress after [delayMs].
 */
class MsgFailAudioTranscriptWithDelayJob(
    val msgLocalId: Int,
    private val attachLocalId: Int,
    override val delayMs: Long
) : ImJob() {

    override fun onRun(env: ImEnvironment) {
        var failed = false
        env.storageManager.transaction { storage ->
            val attach = storage.msgStorage.getAttach(attachLocalId)
            // A transcript that is done, failed or never requested is left alone, as is an
            // attachment that is missing or of another kind.
            if (attach is AttachAudioMsg && attach.transcriptState == AttachAudioMsg.TRANSCRIPT_IN_PROGRESS) {
                attach.transcriptState = AttachAudioMsg.TRANSCRIPT_FAILED
                storage.msgStorage.updateAttach(attach)
                failed = true
            }
        }
        // The message event is sent after the transaction, and only when the state changed.
        if (failed) env.events.notifyMsgChanged(null, msgLocalId)
    }
}
