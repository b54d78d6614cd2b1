/*
 * Checks how LinkProcessor and BrowserUtils route links. Outside links go to a registered browser
 * through the away page, in a custom tab. Two preferences open the link unchanged in a plain
 * browser intent. Article and support pages open as WebViewFragment inside MainActivity, and
 * shared text goes to SendActivity.
 */
package com.vk.common.links

import com.vk.bridges.Account
import com.vtosters.lite.auth.VKAccountManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.vk.core.util.Preference
import com.vtosters.lite.MainActivity
import com.vtosters.lite.SendActivity
import com.vtosters.lite.general.fragments.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkProcessorTest {

    /**
     * Read on each access, so it always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so it is built only in tests that use it, after installBrowser has run.
     */
    private val activity by lazy { Robolectric.buildActivity(android.app.Activity::class.java).setup().get() }
    private val browser = ComponentName("org.example.browser", "org.example.browser.Main")

    @Before
    fun installBrowser() {
        val packageManager = shadowOf(app.packageManager)
        // Registers an activity that handles https VIEW intents with the default category, so
        // resolution has a browser to start.
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
    }

    private fun opened(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun outsideLinkOpensInACustomTabThroughTheAwayPage() {
        // openLink returns false for a link it sends out of the app. The bare host gets https
        // added, and the whole URL is percent-encoded into the to parameter of the away page.
        assertTrue(!LinkProcessor.openLink(activity, "example.com/page?q=1"))
        val intent = opened()
        assertEquals(browser, intent.component)
        assertEquals(Uri.parse("https://m.vk.com/away?utf=1&client=android&to=https%3A%2F%2Fexample.com%2Fpage%3Fq%3D1"), intent.data)
        // The custom-tabs session extra marks the intent as a custom tab launch.
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun awaySettingAndPlainBrowserSettingOpenTheLinkAsIs() {
        // With the away page skipped and custom tabs turned off, the URL is opened as given, with
        // no session extra.
        Preference.getDefaultPrefs().edit().putBoolean("skip_away_php", true).putBoolean("useChromeCustomTabs", false).apply()
        LinkProcessor.openLink(activity, "https://example.com/page")
        val intent = opened()
        assertEquals(Uri.parse("https://example.com/page"), intent.data)
        assertTrue(!intent.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun articleAndSitePagesOpenInsideTheApp() {
        // In-app pages need a signed-in MainActivity with a navigation controller.
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Here openLink returns true. The fragment receives the https form of the bare-host link
        // after the looper runs the navigation.
        assertTrue(LinkProcessor.openLink(activity, "vk.com/@club-story"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val page = activity.navigationController.getCurrentFragment() as WebViewFragment
        assertEquals("https://vk.com/@club-story", page.arguments?.getString(WebViewFragment.KEY_URL))

        // A second link replaces the current fragment with another WebViewFragment for that URL.
        LinkProcessor.openLink(activity, "https://vk.com/support")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val support = activity.navigationController.getCurrentFragment() as WebViewFragment
        assertEquals("https://vk.com/support", support.arguments?.getString(WebViewFragment.KEY_URL))
    }

    @Test
    fun sharedLinkGoesToTheShareScreen() {
        // shareText targets SendActivity explicitly and carries the link as EXTRA_TEXT.
        BrowserUtils.shareText(activity, "https://vk.com/wall1_1")
        val intent = opened()
        assertEquals(SendActivity::class.java.name, intent.component?.className)
        assertEquals("https://vk.com/wall1_1", intent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
