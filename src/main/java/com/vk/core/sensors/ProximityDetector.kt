/*
 * Reports whether something is close to the proximity sensor, both as a polled isNear flag and as
 * change callbacks. The sensor is registered on the main looper when the first listener is added.
 * It is unregistered, with the flag reset to false, when the last listener is removed. Each
 * reading goes straight to updateState, which notifies listeners only when the flag flips.
 */
package com.vk.core.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

class ProximityDetector(private val context: Context) {

    interface ProximityListener {
        fun onNearChanged(near: Boolean)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val proximitySensor by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) }
    /**
     * Falls back to 0 when there is no proximity sensor, in which case nothing is registered and
     * no reading arrives.
     */
    private val proximitySensorMaxValue by lazy { proximitySensor?.maximumRange ?: 0.0f }
    private val sensorListener: ProximitySensorListener = ProximitySensorListener()

    private val listeners = CopyOnWriteArrayList<ProximityListener>()

    @Volatile
    private var near = false
    @get:AnyThread
    val isNear: Boolean get() = near

    @MainThread
    private fun updateState(distance: Float) {
        val wasNear = near
        // The cutoff is 3 or the maximum range, whichever is smaller. With a range of 5, a reading
        // of 0 is near and 5 is far; with a range of 1, only readings below 1 count.
        near = distance < min(3f, proximitySensorMaxValue)
        if (wasNear != near)
            for (listener in listeners)
                listener.onNearChanged(near)
    }

    @AnyThread
    private fun startListening() {
        if (proximitySensor != null)
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, mainHandler)
    }

    @AnyThread
    private fun stopListening() {
        if (proximitySensor != null) {
            sensorManager.unregisterListener(sensorListener)
            // Cleared without notifying, since no listeners remain at this point.
            near = false
        }
    }

    @AnyThread
    fun addListener(listener: ProximityListener) {
        synchronized(this) {
            val oldListenersCount = listeners.size
            listeners.add(listener)
            val newListenersCount = listeners.size
            // Only the change from zero listeners to one registers the sensor, and the lock keeps
            // concurrent add and remove calls from acting on the same count.
            if (oldListenersCount == 0 && newListenersCount > 0)
                startListening()
        }
    }

    @AnyThread
    fun removeListener(listener: ProximityListener) {
        synchronized(this) {
            val oldListenersCount = listeners.size
            listeners.remove(listener)
            val newListenersCount = listeners.size
            if (oldListenersCount > 0 && newListenersCount == 0)
                stopListening()
        }
    }

    private inner class ProximitySensorListener : SensorEventListener {

        @MainThread
        override fun onSensorChanged(event: SensorEvent) {
            updateState(event.values[0])
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            /* ignore */
        }

    }

}
