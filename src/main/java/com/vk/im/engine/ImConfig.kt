package com.vk.im.engine

/**
 * Settings of the engine; [audioTranscriptTimeout] is in milliseconds.
 */
data class ImConfig(val audioTranscriptTimeout: Long = 60_000)
