package com.vk.music.common

import java.io.Serializable

/** The screen or source a playback was started from, sent with listening stats. */
data class MusicPlaybackLaunchContext(val source: String) : Serializable
