/*
 * Turns raw accelerometer readings into a moving or not-moving signal, plus the time of the last
 * strong motion. The sensor is registered on the main looper only while at least one listener is
 * attached. The first addListener starts it, and removing the last listener unregisters it and
 * clears the motion state. Each event passes through the inner listener, which removes gravity
 * with a low-pass filter and passes the remaining magnitude to updateState. There, a run of strong
 * samples flips the state and notifies listeners, while wasMovingWithin reads the timestamp from
 * any thread.
 */
package com.vk.core.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sqrt

class ContinuousMovementDetector(private val context: Context) {

    interface MovementListener {
        fun onMovementChanged(moving: Boolean)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val sensorManager by lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val accelerometerSensor by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }
    private val accelerometerListener: AccelerometerListener = AccelerometerListener()

    private val listeners = CopyOnWriteArrayList<MovementListener>()

    /**
     * Length of the current run of samples at or above MOTION_MAGNITUDE_THRESHOLD, capped at
     * MOTION_HIGH_SAMPLES_TO_TRIGGER; written by updateState and cleared by stopListening.
     */
    private var highMotionCount = 0
    @Volatile
    private var moving = false
    @Volatile
    private var lastMovementTime = 0L

    private fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }

    @MainThread
    private fun updateState(accelerationMagnitude: Float) {
        // Samples of 1.2, 1.5, 1.1, 1.3 and 1.4 raise the count to 5, and the fifth sets moving; a
        // following 0.5 drops the count to 0 and moving to false. The cap keeps the count from
        // growing while motion lasts.
        if (accelerationMagnitude >= MOTION_MAGNITUDE_THRESHOLD) {
            if (highMotionCount < MOTION_HIGH_SAMPLES_TO_TRIGGER) {
                highMotionCount++
            }
        } else {
            highMotionCount = 0
        }
        val wasMoving = moving
        if (highMotionCount >= MOTION_HIGH_SAMPLES_TO_TRIGGER) {
            // Refreshed on every strong sample after the trigger, so the timestamp follows the end
            // of continuous motion rather than its start.
            lastMovementTime = elapsedRealtime()
            moving = true
        } else {
            moving = false
        }
        if (wasMoving != moving)
            for (listener in listeners)
                listener.onMovementChanged(moving)
    }

    private fun startListening() {
        if (accelerometerSensor != null) {
            // Clears the filter and the settle counter so a new registration does not reuse state
            // from an earlier session.
            accelerometerListener.reset()
            sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI, mainHandler)
        }
    }

    private fun stopListening() {
        if (accelerometerSensor != null) {
            sensorManager.unregisterListener(accelerometerListener)
            highMotionCount = 0
            moving = false
            lastMovementTime = 0L
        }
    }

    @AnyThread
    fun addListener(listener: MovementListener) {
        synchronized(this) {
            val oldListenersCount = listeners.size
            listeners.add(listener)
            val newListenersCount = listeners.size
            if (oldListenersCount == 0 && newListenersCount > 0)
                startListening()
        }
    }

    @AnyThread
    fun wasMovingWithin(millis: Long): Boolean {
        // With the last strong sample at 10000 ms and now at 10600 ms, the difference of 600
        // passes for any millis of at least 600.
        return elapsedRealtime() - lastMovementTime <= millis
    }

    @AnyThread
    fun removeListener(listener: MovementListener) {
        synchronized(this) {
            val oldListenersCount = listeners.size
            listeners.remove(listener)
            val newListenersCount = listeners.size
            if (oldListenersCount > 0 && newListenersCount == 0)
                stopListening()
        }
    }

    private inner class AccelerometerListener : SensorEventListener {

        private val alpha = 0.8f
        private val gravity = FloatArray(3)
        private val linearAcceleration = FloatArray(3)
        // Samples skipped at start while the gravity filter settles
        private val settleCount = 10
        private var sampleCount = 0

        fun reset() {
            gravity.fill(0f)
            linearAcceleration.fill(0f)
            sampleCount = 0
        }

        @MainThread
        override fun onSensorChanged(event: SensorEvent) {
            // With gravity starting at zero and a constant reading v, the estimate after n samples
            // is v times (1 - 0.8^n), about 89% of v after ten samples.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0]
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1]
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2]
            linearAcceleration[0] = event.values[0] - gravity[0]
            linearAcceleration[1] = event.values[1] - gravity[1]
            linearAcceleration[2] = event.values[2] - gravity[2]
            val accelerationMagnitude = sqrt(
                linearAcceleration[0].toDouble() * linearAcceleration[0] +
                    linearAcceleration[1].toDouble() * linearAcceleration[1] +
                    linearAcceleration[2].toDouble() * linearAcceleration[2]
            ).toFloat()
            // Until sampleCount reaches settleCount, events only advance the counter. Afterwards,
            // samples at or below the floor leave the run count alone, and any larger one reaches
            // updateState, where values under the threshold reset the count.
            if (sampleCount < settleCount)
                sampleCount++
            else if (accelerationMagnitude > MOTION_MAGNITUDE_THRESHOLD_FLOOR)
                updateState(accelerationMagnitude)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            /* ignore */
        }

    }

    private companion object {

        // Linear acceleration magnitude at or above which a sample counts as strong motion.
        const val MOTION_MAGNITUDE_THRESHOLD = 1.0f
        // Samples at or below this magnitude are ignored and do not change the count.
        const val MOTION_MAGNITUDE_THRESHOLD_FLOOR = 0.03f
        // Consecutive strong samples needed to report the device as moving.
        const val MOTION_HIGH_SAMPLES_TO_TRIGGER = 5

    }

}
