/*
 * Drives the "milkshake" design activation screen and its script parser. setUp makes io and
 * main-thread Rx work run in place, while computation-scheduler delays wait on a TestScheduler
 * until a test advances it. The first test expects the terminal-style text to be typed on the main
 * looper, and expects the design to switch on and endAction to run only after the virtual clock
 * moves. The second test feeds raw script lines straight into LineParser to see which lines become
 * steps.
 */
package com.vk.core.ui.milkshake_activation

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.R
import com.vk.core.ui.themes.MilkshakeHelper
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MilkShakeActivationTest {

    private val timers = TestScheduler()

    @Before
    fun setUp() {
        // Trampoline runs io work on the calling thread, so it happens inside the same call and
        // needs no waiting.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Timed operators on the computation scheduler now fire only through timers.advanceTimeBy,
        // which lets the test hold the animation at a known point.
        RxJavaPlugins.setComputationSchedulerHandler { timers }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Resets the global Rx hooks so the trampoline and TestScheduler do not leak into later
        // test classes.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun activationTypesTheScriptThenSwitchesTheDesignOn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var ended = false
        val view = MilkShakeActivationView(activity, endAction = { ended = true })
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        assertFalse(MilkshakeHelper.isEnabled())

        // 400 ms of main-looper time is enough for the typed lines checked below, but not for the
        // step that flips MilkshakeHelper, which still waits on timers.
        view.showActivation()
        idle(400)
        val text = view.findViewById<TextView>(R.id.milkshake_activation_text).text.toString()
        assertTrue(text, text.startsWith("$ ./activate --design next\n"))
        assertTrue(text, text.contains("Migrating screens [DONE]\n"))

        // Moving virtual time by 10 s releases the delayed step, and the following 1000 ms idle
        // lets its main-thread callbacks run endAction.
        timers.advanceTimeBy(10, TimeUnit.SECONDS)
        idle(1000)
        assertTrue(MilkshakeHelper.isEnabled())
        assertTrue(ended)
    }

    @Test
    fun hashLinesOnlySwitchTheParsingMode() {
        // LineParser is used as the per-line consumer that pushes steps into the emitter, and
        // toList().blockingGet() collects them synchronously.
        val steps = io.reactivex.Observable.create<Step> { emitter ->
            listOf("#start", "plain", "#end", "++fast").forEach(LineParser(emitter))
            emitter.onComplete()
        }.toList().blockingGet()

        assertNull(steps.firstOrNull { it !is TextStep })
        // The "#start" and "#end" lines must produce no step, and the "++" prefix is expected to
        // be stripped from "++fast".
        assertTrue(steps.map { (it as TextStep).text.toString() } == listOf("plain", "fast"))
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
