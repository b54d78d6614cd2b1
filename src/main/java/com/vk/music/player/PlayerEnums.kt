package com.vk.music.player

/** What the player is doing. */
enum class PlayState {
    IDLE, PLAYING, PAUSED, STOPPED;

    fun isPlaying() = this == PLAYING

    /**
     * IDLE counts as stopped, so a never-used player and a stopped one look alike here.
     */
    fun isStopped() = this == STOPPED || this == IDLE
}

/** What kind of content the player holds. */
enum class PlayerMode { AUDIO, PODCAST, ADVERTISEMENT, LOADING }

/** How the player goes on at the end of a track. */
enum class LoopMode { NONE, LIST, TRACK }

/** Why playback was paused by the app rather than the user. */
enum class PauseReason { AUDIO_FOCUS, AUDIO_MESSAGE, VIDEO, CALL }

/** Debug switches of the player service. */
enum class LocalSetting { LOGGING }
