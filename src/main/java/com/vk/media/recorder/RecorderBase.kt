package com.vk.media.recorder

/**
 * The camera's recorder settings.
 */
object RecorderBase {
    /** How the recorder writes what the camera sees. */
    enum class RecordingType { ORIGINAL }
}
