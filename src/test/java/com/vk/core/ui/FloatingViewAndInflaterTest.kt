/*
 * Checks two UI helpers under Robolectric: that VKLayoutInflater builds views in the context it is
 * handed, and that FloatingViewGesturesHelper either dismisses a view or springs it back,
 * depending on how far it is dragged. The gesture tests give a FrameLayout a real 100×40 size with
 * layOut, then feed it down/move/up events through touch. They then run the paused main looper for
 * 300 ms so posted animations can finish before the assertions read translationX or the callback
 * counters.
 */
package com.vk.core.ui

import android.os.Looper
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatingViewAndInflaterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inflaterCreatesViewsInTheGivenContext() {
        // The inflater wraps the platform inflater for the application context, so a view that
        // ends up with the themed context shows the context argument won.
        val inflater = VKLayoutInflater(LayoutInflater.from(context), context)
        val themed = ContextThemeWrapper(context, com.vk.core.R.style.VkDarkTheme)

        // Passing a null parent and null attributes expects a bare TextView whose context is
        // exactly the themed wrapper, not the application context.
        val view = inflater.createViewCompat(null, "TextView", themed, null)
        val clone = inflater.cloneInContext(themed)

        assertTrue(view is TextView)
        assertSame(themed, view!!.context)
        assertSame(themed, clone.context)
    }

    @Test
    fun draggingPastTheWidthDismissesTheView() {
        // Without an exact measure and layout the view's width stays 0, and the distance
        // thresholds the drag tests depend on would have no meaning.
        val view = layOut(FrameLayout(context))
        var dismissed = 0
        var released = 0
        FloatingViewGesturesHelper.newBuilder()
            .setOnDismiss { dismissed++ }
            .setOnRelease { released++ }
            .build(view)

        // Down at x=10 and move to x=160 is a 150 px drag, more than the 100 px width set by
        // layOut, so the view is expected to be dismissed.
        touch(view, MotionEvent.ACTION_DOWN, 10f, 0L)
        touch(view, MotionEvent.ACTION_MOVE, 160f, 2000L)
        touch(view, MotionEvent.ACTION_UP, 160f, 4000L)
        // Runs callbacks posted on the paused main looper, such as the settle animation, so
        // translationX has its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(1, dismissed)
        assertTrue(released >= 1)
        // After the dismiss, the view is expected to stay at the full 150 px drag offset rather
        // than be reset.
        assertEquals(150f, view.translationX, 0.01f)
    }

    @Test
    fun shortDragReturnsTheViewAndTapClicks() {
        val view = layOut(FrameLayout(context))
        var dismissed = 0
        var clicks = 0
        view.setOnClickListener { clicks++ }
        FloatingViewGesturesHelper.newBuilder().setOnDismiss { dismissed++ }.build(view)

        touch(view, MotionEvent.ACTION_DOWN, 10f, 0L)
        // Here the drag is only 50 px (10 → 60), half the width, so the view should animate back
        // to translationX 0 without a dismiss.
        touch(view, MotionEvent.ACTION_MOVE, 60f, 2000L)
        touch(view, MotionEvent.ACTION_UP, 60f, 4000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(0f, view.translationX, 0.01f)

        // A down/up pair 50 ms apart at the same x is a plain tap, and it should reach the click
        // listener once the earlier drag has ended.
        touch(view, MotionEvent.ACTION_DOWN, 10f, 5000L)
        touch(view, MotionEvent.ACTION_UP, 10f, 5050L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(0, dismissed)
        assertEquals(1, clicks)
    }

    private fun layOut(view: View): View {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 40)
        return view
    }

    private fun touch(view: View, action: Int, x: Float, offsetMillis: Long) {
        val time = SystemClock.uptimeMillis()
        // For any offset of 0 or more, coerceAtMost(0) gives 0, so downTime is the current uptime
        // and eventTime lies offsetMillis later. For example, offset 2000 puts the event 2 s after
        // its down time.
        val event = MotionEvent.obtain(time - offsetMillis.coerceAtMost(0), time + offsetMillis, action, x, 0f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}
