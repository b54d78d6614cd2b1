/*
 * Hosts ComponentsFragment in a bare AppCompatActivity and clicks three of its demo rows: the
 * loader, the snackbar and the tooltip. The computation scheduler is replaced by a TestScheduler,
 * so timed Rx work moves only when the test advances timers, while the main-thread scheduler runs
 * work at once and Handler delays move only through idle. Both plugins are set before the fragment
 * is added, so any scheduler it picks up on start is already the test one, and both are reset
 * after each test.
 */
package com.vk.components

import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.R
import com.vk.core.drawable.CircularProgressDrawable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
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
class ComponentsFragmentTest {

    /**
     * Virtual clock for computation work; advanceTimeBy runs every task that falls due in the
     * span, in time order.
     */
    private val timers = TestScheduler()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { timers }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously so its views can be found right away;
        // idle(100) then runs startup work posted to the main looper.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ComponentsFragment()).commitNow()
        idle(100)
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun loaderRowFillsTheRingOnce() {
        activity.findViewById<TextView>(R.id.startBtn).performClick()
        // Two seconds of virtual time are advanced, after which the test expects the progress to
        // have reached 1080.
        timers.advanceTimeBy(2, TimeUnit.SECONDS)

        val progressBar = activity.findViewById<ProgressBar>(R.id.pb_auto_animation)
        assertTrue(progressBar.progressDrawable is CircularProgressDrawable)
        assertEquals(1080, progressBar.progress)
    }

    @Test
    fun snackbarRowShowsASnackbar() {
        activity.findViewById<TextView>(R.id.normalSnackbar).performClick()
        idle(400)

        assertEquals("Simple message", activity.window.decorView.findViewById<TextView>(R.id.tv_message).text.toString())
        // A further 5 s of looper time is run after the check so work the snackbar posted with a
        // delay still runs inside this test.
        idle(5000)
    }

    @Test
    fun tooltipRowShowsATip() {
        activity.findViewById<TextView>(R.id.tooltip_start_btn).performClick()
        idle(100)

        // The tooltip is found as the most recent PopupWindow recorded by the application's
        // shadow.
        assertTrue(shadowOf(activity.application).latestPopupWindow.isShowing)
    }

    /**
     * idleFor runs every main-looper task due within the given span, moving the paused clock
     * forward by that much.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
