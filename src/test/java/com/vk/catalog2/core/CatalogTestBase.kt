/*
 * Base for Robolectric screen tests. Each test signs in an account, routes RxJava's IO scheduler
 * onto the calling thread, and launches MainActivity with a single tab that holds the screen under
 * test. Helpers then run the main looper, lay the window out at a fixed 1080x1920, tap views, and
 * collect visible texts by walking the view tree. Tests must call open before idle, click or root,
 * because those helpers read controller. The After step closes the activity and restores the tabs
 * and Rx hooks.
 */
package com.vk.catalog2.core

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.ApiServerTestBase
import com.vk.bridges.Account
import com.vk.core.fragments.FragmentImpl
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Opens catalog screens from the shell against the API stand-in, with the catalog's IO on the
 * calling thread.
 */
abstract class CatalogTestBase : ApiServerTestBase() {

    /**
     * Captured when the test instance is built, so resetPlugins can restore the tab list that open
     * overwrites.
     */
    private val savedTabs = MainActivity.tabs
    protected lateinit var controller: ActivityController<MainActivity>

    @Before
    fun trampolineIo() {
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        // With the trampoline, work that asks for the IO scheduler runs synchronously on the
        // subscribing thread, so its results are ready when the looper idles.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetPlugins() {
        // The check is needed because a test can fail before open assigns controller.
        if (::controller.isInitialized) controller.close()
        RxJavaPlugins.reset()
        MainActivity.tabs = savedTabs
    }

    protected fun open(screen: Class<out FragmentImpl>): MainActivity {
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.shell_music, screen))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    protected fun idle() {
        // Several rounds let work that was posted during one idle or layout pass run, and be laid
        // out, in the next round.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            // Plain ints passed to measure are MeasureSpecs in UNSPECIFIED mode, so 1080 and 1920
            // act as size hints rather than exact bounds.
            controller.get().window.decorView.let { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        }
    }

    /** Taps [view] a second after the last tap, as a user would. */
    protected fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        idle()
    }

    protected fun root(): View = controller.get().window.decorView

    /** The shown texts of views with [id], in tree order. */
    protected fun texts(id: Int, view: View = root()): List<String> = views(view).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Walks the tree depth-first, putting each view before its children. A view that is not a
     * ViewGroup contributes only itself.
     */
    protected fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
