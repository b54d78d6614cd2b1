/*
 * Robolectric tests of MainActivity as a tab shell that keeps a separate back stack for each tab.
 * setUp signs in an account, swaps the shared MainActivity.tabs for two test tabs and builds the
 * activity; tearDown puts the earlier tabs back. The test screens are plain fragments that show
 * their class name and log results. This lets each test check which screen is current through the
 * navigation controller while opening screens, switching and reselecting tabs, going back,
 * returning a result and recreating the activity.
 */
package com.vtosters.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.Account
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator
import com.vtosters.lite.auth.VKAccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    open class Screen : FragmentImpl() {
        val results = ArrayList<String>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply { text = this@Screen.javaClass.simpleName }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Each delivered result is logged as request code, result code and the picked extra,
            // with null when there is no data.
            results.add("$requestCode $resultCode ${data?.getStringExtra("picked")}")
        }
    }

    class HomeScreen : Screen()
    class OtherTabScreen : Screen()
    class DetailScreen : Screen()

    /**
     * Read once per test instance, before setUp changes the tabs, so tearDown can restore the
     * shared value for other tests.
     */
    private val savedTabs = MainActivity.tabs
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        MainActivity.tabs = listOf(
            MainActivity.Tab(R.string.shell_discover, HomeScreen::class.java),
            MainActivity.Tab(R.string.shell_friends, OtherTabScreen::class.java),
        )
        // setup() moves the activity through create, start and resume, so the first tab's root
        // screen is already shown.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        MainActivity.tabs = savedTabs
    }

    private val activity get() = controller.get()

    private fun current() = activity.navigationController.getCurrentFragment()

    @Test
    fun launcherShowsTheShell() {
        val root = activity.findViewById<View>(R.id.fragment_wrapper)
        assertNotNull(root)
        assertTrue(current() is HomeScreen)
        // Prints the view hierarchy for inspection and asserts nothing.
        printTree(activity.window.decorView, "")
    }

    @Test
    fun opensScreensGoesBackAndKeepsAStackPerTab() {
        assertTrue(Navigator(DetailScreen::class.java).open(activity))
        assertTrue(current() is DetailScreen)
        // Child 1 of the tab bar is the second tab.
        assertTrue(activity.findViewById<ViewGroup>(R.id.shell_tabs).getChildAt(1).performClick())
        assertTrue(current() is OtherTabScreen)
        activity.selectTab(MainActivity.tabs[0])
        // Going back to the first tab shows Detail again, so each tab keeps its own stack.
        assertTrue(current() is DetailScreen)
        assertTrue(current()!!.isVisible)
        activity.onBackPressed()
        assertTrue(current() is HomeScreen)
        // Back pops Detail and removes its fragment from the fragment manager entirely.
        assertEquals(null, activity.supportFragmentManager.fragments.firstOrNull { it is DetailScreen })
    }

    @Test
    fun returnsAResultWhenTheOpenedScreenCloses() {
        val home = current() as HomeScreen
        // Opening for result with request code 7 ties Detail's result to the home screen.
        assertTrue(Navigator(DetailScreen::class.java).openForResult(home, 7))
        val detail = current() as DetailScreen
        detail.setResult(Activity.RESULT_OK, Intent().putExtra("picked", "doc"))
        detail.finish()
        // Finishing Detail returns to the same home instance and delivers 7, RESULT_OK and the
        // picked extra.
        assertTrue(current() === home)
        assertEquals(listOf("7 ${Activity.RESULT_OK} doc"), home.results)
    }

    @Test
    fun keepsTheBackStackAcrossRecreation() {
        Navigator(DetailScreen::class.java).open(activity)
        controller.recreate()
        // Recreation must restore the stack, so Detail is still on top and back still leads to a
        // visible Home.
        assertTrue(current() is DetailScreen)
        activity.onBackPressed()
        assertTrue(current() is HomeScreen)
        assertTrue(current()!!.isVisible)
    }

    @Test
    fun reselectingTheShownTabClearsItsStack() {
        Navigator(DetailScreen::class.java).open(activity)
        // Selecting the tab that is already shown pops it back to its root, leaving one entry.
        activity.selectTab(MainActivity.tabs[0])
        assertTrue(current() is HomeScreen)
        assertEquals(1, activity.navigationController.getStackCount())
    }

    @Test
    fun backOnTheLastScreenLeavesTheApp() {
        activity.onBackPressed()
        // Home is the only screen, so back finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stateThatCannotBeRestoredRestartsTheApp() {
        // An empty Bundle holds no state to restore, so the controller is expected to start
        // MainActivity again instead.
        activity.navigationController.restoreState(Bundle())
        val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
    }

    private fun printTree(view: View, indent: String) {
        // Each line gives the class name, plus the resource entry name of the id when one is set,
        // indented two spaces per depth.
        println(indent + view.javaClass.simpleName + (if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""))
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
        }
    }
}
