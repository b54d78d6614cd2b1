package com.vk.audioipc.communication

/** The client's connection to the player service. */
sealed class AudioPlayerConnectionState

/** Not bound. */
object AudioPlayerStateConnection : AudioPlayerConnectionState()

/** Bound, not registered. */
object AudioPlayerStateConnectionBound : AudioPlayerConnectionState()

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

    fun getState(): AudioPlayerConnectionState = state

    fun moveTo(next: AudioPlayerConnectionState): Boolean {
        // A late "bound" report cannot undo a registration still waiting for its answer.
        if (state == AudioPlayerStateConnectionPending && next == AudioPlayerStateConnectionBound) return false
        // Returns false when nothing changed, so callers act only on real transitions.
        if (state == next) return false
        state = next
        return true
    }
}
