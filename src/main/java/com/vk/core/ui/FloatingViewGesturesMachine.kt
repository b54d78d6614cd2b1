package com.vk.core.ui

/** A state of a floating view's drag gesture. */
internal sealed class GestureState

internal object TranslationReset : GestureState()

internal object DragStarted : GestureState()

internal object Released : GestureState()

internal object Swiped : GestureState()

/**
 * The drag states of [FloatingViewGesturesHelper]: a drag starts from rest, ends released or
 * swiped, and every state may go back to rest. A swipe is accepted only during a drag or a swipe.
 */
internal class Machine {

    private var state: GestureState = TranslationReset

    /** Moves to [next] and runs [action] when the move is allowed; tells whether it was. */
    fun tryChangeState(next: GestureState, action: () -> Unit = {}): Boolean {
        // The when is exhaustive over the sealed states, so a new state must get a rule here.
        // Released comes only from rest or a drag, never straight from Swiped.
        val allowed = when (next) {
            TranslationReset -> true
            DragStarted -> state != Swiped
            Released -> state == TranslationReset || state == DragStarted
            Swiped -> state == DragStarted || state == Swiped
        }
        if (allowed) {
            state = next
            action()
        }
        return allowed
    }

    /**
     * A refused move does nothing, and its action is not run either.
     */
    fun changeState(next: GestureState, action: () -> Unit = {}) {
        tryChangeState(next, action)
    }
}
