/*
 * Feeds fake proximity and accelerometer events through the shadow SensorManager into
 * RaiseToEarDetector and records each onRaiseChanged value. setUp registers both sensors, with a
 * proximity maximum range of 5, then adds the listener. A near reading within about a second of
 * shaking must report true and a reading at the maximum must report false, while a near reading
 * 1500 ms after shaking must report nothing. Every event has timestamp 0, so only the time
 * advanced on the main looper separates the steps.
 */
package com.vk.core.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RaiseToEarDetectorTest {

    private val context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private lateinit var proximity: Sensor
    private lateinit var accelerometer: Sensor
    private val changes = mutableListOf<Boolean>()
    /**
     * The detector is constructed before setUp registers the sensors.
     */
    private val detector = RaiseToEarDetector(context)

    @Before
    fun setUp() {
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
        // A reading of 5f equals this maximum range.
        shadowOf(proximity).setMaximumRange(5f)
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(proximity)
        shadowOf(sensorManager).addSensor(accelerometer)
        detector.addListener(object : RaiseToEarDetector.RaiseListener {
            override fun onRaiseChanged(raised: Boolean) {
                changes += raised
            }
        })
    }

    private fun send(sensor: Sensor, vararg values: Float) {
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(0).build(), sensor
        )
    }

    private fun shake() {
        // Twenty events alternate x between +20 and -20 with z held at 9.8.
        repeat(20) { i -> send(accelerometer, if (i % 2 == 0) 20f else -20f, 0f, 9.8f) }
    }

    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @Test
    fun nearWithinASecondOfMovementIsReported() {
        advance(5000)
        shake()
        advance(500)
        send(proximity, 0f)
        send(proximity, 5f)
        // Exactly one true then one false, with no repeated values.
        assertEquals(listOf(true, false), changes)
    }

    @Test
    fun nearLongAfterMovementIsNotReported() {
        advance(5000)
        shake()
        advance(1500)
        send(proximity, 0f)
        assertEquals(emptyList<Boolean>(), changes)
    }
}
