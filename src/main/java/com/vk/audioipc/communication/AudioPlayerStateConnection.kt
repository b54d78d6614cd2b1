package com.vk.audioipc.communication

/** The client's connection to the player service. */
sealed class AudioPlayerStateConnection2

/** Not bound. */
object AudioPlayerStateConnection : AudioPlayerStateConnection2() {
    val b get() = this
}

/** Bound, not registered. */
object AudioPlayerStateConnection3 : AudioPlayerStateConnection2() {
    val b get() = this
}

/** Unregistered from a bound service. */
object AudioPlayerStateConnectionIdle : AudioPlayerStateConnection2()

/** Registration sent, no answer yet. */
object AudioPlayerStateConnectionPending : AudioPlayerStateConnection2()

/** Registered. */
object AudioPlayerStateConnectionActive : AudioPlayerStateConnection2()

/**
 * Holds the connection state; while registration is pending only its answer or a disconnect moves it on.
 */
class AudioPlayerStateConnectionMachine {

    private var state: AudioPlayerStateConnection2 = AudioPlayerStateConnection

    fun a(): AudioPlayerStateConnection2 = state

    fun a(next: AudioPlayerStateConnection2): Boolean {
        if (state == AudioPlayerStateConnectionPending && next == AudioPlayerStateConnection3) return false
        if (state == next) return false
        state = next
        return true
    }
}
