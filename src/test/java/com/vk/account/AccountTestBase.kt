package com.vk.account

import android.app.Dialog
import android.os.Looper
import android.view.View
import com.vk.account.settings.AccountSettingsFragment
import com.vk.api.base.ApiServerTestBase
import com.vkontakte.android.R
import com.vtosters.lite.MainActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the shell with the account tab against the API stand-in.
 */
abstract class AccountTestBase : ApiServerTestBase() {

    private val savedTabs = MainActivity.tabs
    protected lateinit var activity: MainActivity

    @Before
    fun startShell() {
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.account_settings, AccountSettingsFragment::class.java))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    @After
    fun restoreShell() {
        MainActivity.tabs = savedTabs
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    protected fun click(id: Int, root: View = activity.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /** Idles the main looper until [done] holds; the API answers on its own thread. */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done() && System.nanoTime() < end) {
            idle()
            Thread.yield()
        }
        check(done()) { "the condition did not come true" }
    }
}
