package com.vk.auth.verification.base

/**
 * Where the code step stands: waiting for the code from the app, by SMS or by a call, each for a
 * time, or not received, when the user may ask for it again.
 */
sealed class CodeState(private val previous: CodeState?) {

    abstract fun nextState(): CodeState

    fun previousState() = previous

    /** A wait that ends [delay] ms after [startTime]. */
    abstract class WithTime(val startTime: Long, val delay: Long, previous: CodeState?) : CodeState(previous)

    class AppWait(startTime: Long, delay: Long) : WithTime(startTime, delay, null) {
        /**
         * An app wait falls back to SMS at attempt 0 with the default delay.
         */
        override fun nextState(): CodeState = SmsWait(System.currentTimeMillis(), defaultDelay(), 0, this)
    }

    class SmsWait(startTime: Long, delay: Long, val attempt: Int = 0, previous: CodeState? = null) : WithTime(startTime, delay, previous) {
        /**
         * Each SMS wait that runs out counts one more code: attempt 0 gives NotReceive(1).
         */
        override fun nextState(): CodeState = NotReceive(attempt + 1, this)
    }

    class VoiceCallWait(startTime: Long, delay: Long, previous: CodeState? = null) : WithTime(startTime, delay, previous) {
        /**
         * After a call, NotReceive gets CALL_AFTER, so every later request is a call again.
         */
        override fun nextState(): CodeState = NotReceive(CALL_AFTER, this)
    }

    /** The wait ran out; [timerSelectedId] counts the codes sent so far. */
    class NotReceive(val timerSelectedId: Int, previous: CodeState? = null) : CodeState(previous) {
        /**
         * With CALL_AFTER 2, NotReceive(1) sends an SMS at attempt 1, whose end gives
         * NotReceive(2), and the next request is a call.
         */
        override fun nextState(): CodeState = if (timerSelectedId >= CALL_AFTER) {
            VoiceCallWait(System.currentTimeMillis(), defaultDelay(), this)
        } else {
            SmsWait(System.currentTimeMillis(), defaultDelay(), timerSelectedId, this)
        }
    }

    companion object {
        /** After this many codes by SMS the next comes by a call. */
        const val CALL_AFTER = 2

        /**
         * The default delay is one minute, in milliseconds.
         */
        fun defaultDelay() = 60_000L
    }
}
