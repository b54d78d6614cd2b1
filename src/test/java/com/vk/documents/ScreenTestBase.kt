package com.vk.documents

import android.os.Looper
import com.vk.api.base.ApiServerTestBase
import com.vtosters.lite.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs a screen of the shell against the API server stand-in: counts the Rx tasks in flight so a
 * test can wait for its requests, and drives debounces by [timers].
 */
abstract class ScreenTestBase : ApiServerTestBase() {

    private val pending = AtomicInteger()
    protected val timers = TestScheduler()
    private val savedTabs = MainActivity.tabs

    @Before
    fun countTasks() {
        RxJavaPlugins.setScheduleHandler { task ->
            pending.incrementAndGet()
            Runnable { try { task.run() } finally { pending.decrementAndGet() } }
        }
        RxJavaPlugins.setComputationSchedulerHandler { timers }
    }

    @After
    fun resetPlugins() {
        MainActivity.tabs = savedTabs
        RxJavaPlugins.reset()
    }

    /** Runs the main looper until every request and the callbacks it posted are done. */
    protected fun settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (pending.get() > 0) Thread.yield()
        } while (pending.get() > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
