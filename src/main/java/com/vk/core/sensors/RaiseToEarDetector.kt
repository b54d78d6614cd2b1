/*
 * Combines proximity and recent movement into a single raised-to-ear state. Registering the first
 * RaiseListener attaches observers to a private ProximityDetector and a private
 * ContinuousMovementDetector, which starts both sensors. Removing the last listener detaches them
 * and clears the state. Every change reported by either detector calls evaluate, which recomputes
 * the state under this object's lock and notifies listeners when it flips.
 */
package com.vk.core.sensors

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import java.util.concurrent.CopyOnWriteArrayList

class RaiseToEarDetector(context: Context) {

    interface RaiseListener {
        fun onRaiseChanged(raised: Boolean)
    }

    private val proximityDetector = ProximityDetector(context)
    private val proximityObserver = ProximityObserver()

    private val movementDetector = ContinuousMovementDetector(context)
    private val movementObserver = MovementObserver()

    private val listeners = CopyOnWriteArrayList<RaiseListener>()

    @GuardedBy("this")
    private var raised = false

    private fun evaluate() {
        synchronized(this) {
            val wasRaised = raised
            val isNear = proximityDetector.isNear
            val wasMovingBeforeLock = movementDetector.wasMovingWithin(MOVEMENT_LOCK_WINDOW_MS)
            // Equivalent to isNear && (raised || recent movement): the state turns on only if near
            // is reported within MOVEMENT_LOCK_WINDOW_MS of the last strong motion, and then holds
            // until near ends. For example, near 400 ms after the last motion sets raised, and it
            // stays set once motion stops, while near arriving 1500 ms after motion leaves it
            // false.
            raised = (raised && isNear) || (wasMovingBeforeLock && isNear)
            if (wasRaised != raised)
                for (listener in listeners)
                    listener.onRaiseChanged(raised)
        }
    }

    private fun startSensors() {
        proximityDetector.addListener(proximityObserver)
        movementDetector.addListener(movementObserver)
    }

    private fun stopSensors() {
        proximityDetector.removeListener(proximityObserver)
        movementDetector.removeListener(movementObserver)
        // Runs under the lock held by removeListener, and listeners are not notified because none
        // remain.
        raised = false
    }

    @AnyThread
    fun addListener(listener: RaiseListener) {
        synchronized(this) {
            val oldListenersCount = listeners.size
            listeners.add(listener)
            val newListenersCount = listeners.size
            if (oldListenersCount == 0 && newListenersCount > 0)
                startSensors()
        }
    }

    @AnyThread
    fun removeListener(listener: RaiseListener) {
        synchronized(this) {
            val oldListenersCount = listeners.size
            listeners.remove(listener)
            val newListenersCount = listeners.size
            if (oldListenersCount > 0 && newListenersCount == 0)
                stopSensors()
        }
    }

    @get:AnyThread
    val isRaised: Boolean
        get() = synchronized(this) { raised }

    private inner class ProximityObserver : ProximityDetector.ProximityListener {
        override fun onNearChanged(near: Boolean) {
            evaluate()
        }
    }

    private inner class MovementObserver : ContinuousMovementDetector.MovementListener {
        override fun onMovementChanged(moving: Boolean) {
            evaluate()
        }
    }

    private companion object {

        const val MOVEMENT_LOCK_WINDOW_MS = 1000L

    }

}
