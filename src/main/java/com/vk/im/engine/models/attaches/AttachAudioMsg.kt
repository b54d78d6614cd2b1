/*
 * Holds a voice message's ids, its transcript text and a transcript state that is one of the four
 * codes below; the two flags only compare that state, and the local id defaults to the id.
 */
package com.vk.im.engine.models.attaches

/**
 * A voice message with its transcript and whether the transcript is open.
 */
class AttachAudioMsg(
    val ownerId: Int,
    val id: Int,
    var transcript: String = "",
    var transcriptState: Int = TRANSCRIPT_NOT_REQUESTED,
    var isTranscriptShown: Boolean = false,
    override val localId: Int = id
) : Attach {

    val isTranscriptNotRequested: Boolean get() = transcriptState == TRANSCRIPT_NOT_REQUESTED

    val isTranscriptDone: Boolean get() = transcriptState == TRANSCRIPT_DONE

    companion object {
        const val TRANSCRIPT_NOT_REQUESTED = 0
        const val TRANSCRIPT_IN_PROGRESS = 1
        const val TRANSCRIPT_DONE = 2
        const val TRANSCRIPT_FAILED = 3
    }
}
