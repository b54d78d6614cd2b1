package com.vk.audioipc.communication

/** The client's connection to the player service. */
sealed class AudioPlayerConnectionState

/** Not bound. */
object AudioPlayerStateConnection : AudioPlayerConnectionState() {
    val b get() = this
}

/** Bound, not registered. */
object AudioPlayerStateConnection3 : AudioPlayerConnectionState() {
    val b get() = this
}

/** Unregistered from a bound service. */
object AudioPlayerStateConnectionIdle : AudioPlayerConnectionState()

/** Registration sent, no answer yet. */
object AudioPlayerStateConnectionPending : AudioPlayerConnectionState()

/** Registered. */
object AudioPlayerStateConnectionActive : AudioPlayerConnectionState()

/**
 * Holds the connection state; while registration is pending only its answer or a disconnect moves it on.
 */
class AudioPlayerStateConnectionMachine {

    private var state: AudioPlayerConnectionState = AudioPlayerStateConnection

    fun a(): AudioPlayerConnectionState = state

    fun a(next: AudioPlayerConnectionState): Boolean {
        if (state == AudioPlayerStateConnectionPending && next == AudioPlayerStateConnection3) return false
        if (state == next) return false
        state = next
        return true
    }
}
