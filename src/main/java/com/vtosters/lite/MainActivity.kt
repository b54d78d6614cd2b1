/*
 * Sends a user with no signed-in account to the auth screen and closes. Otherwise it builds one
 * button per entry of tabs, and a FragmentNavigationController keeps a back stack per tab inside
 * fragment_wrapper. Tapping a tab either scrolls the visible screen to the top or shows that tab's
 * stack. The controller reports changes through onCurrentScreenChanged, which highlights the
 * matching button and passes selection and autoplay from the old fragment to the new one. Back
 * pops within the controller before the activity's default handling.
 */
package com.vtosters.lite

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.vk.attachpicker.AttachHomeFragment
import com.vk.auth.main.AuthActivity
import com.vk.cameraui.CameraFragment
import com.vk.components.ComponentsFragment
import com.vk.documents.DocumentsFragment
import com.vk.fave.fragments.FaveFragment
import com.vk.feedlikes.fragments.FeedLikesFragment
import com.vk.account.settings.AccountSettingsFragment
import com.vk.core.fragments.FragmentEntry
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.music.fragment.MusicCatalogFragment
import com.vk.profile.catalog.CommunitiesCatalogFragment
import com.vk.shoppingcenter.fragment.ShoppingCenterCatalogFragment
import com.vtosters.lite.fragments.stickers.StickersCatalogFragment
import com.vtosters.lite.fragments.video.VideoCatalogFragment
import com.vk.core.fragments.FragmentImpl
import com.vk.core.fragments.FragmentManagerImpl
import com.vk.core.fragments.FragmentNavigationController
import com.vk.core.fragments.FragmentNavigationListener
import com.vk.common.AppStateTracker
import com.vk.discover.DiscoverFragment
import com.vk.discover.ThemedFeedFragment
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.ScrolledToTop
import com.vk.navigation.SelectableFragment
import com.vk.navigation.autoplay.FragmentWithAutoPlay
import com.vtosters.lite.auth.VKAccountManager

/**
 * The launcher: the main screen's shell. A row of tabs at the bottom, one per top-level screen,
 * each keeping its own back stack in a [FragmentNavigationController].
 */
class MainActivity : AppCompatActivity(), NavigationDelegateProvider, NavigationDelegate, FragmentNavigationListener {

    /**
     * A top-level screen of the shell.
     */
    class Tab(@StringRes val title: Int, val fragmentClass: Class<out FragmentImpl>)

    /**
     * Both are assigned in onCreate after the sign-in check. Using them on the early-finish path
     * would throw.
     */
    override lateinit var navigationManager: FragmentManagerImpl
    override lateinit var navigationController: FragmentNavigationController

    private lateinit var tabViews: LinearLayout
    /**
     * The fragment last told onSelected, kept so that it can be told onUnselected when another
     * fragment takes over.
     */
    private var selected: FragmentImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the sign-in check, so launches that go on to the auth screen are reported
        // too.
        AppStateTracker.onLaunch(System.currentTimeMillis(), savedInstanceState)
        if (!VKAccountManager.isSignedIn()) {
            startActivity(Intent(this, AuthActivity::class.java))
            // finish returns Unit, so this also ends onCreate. On this path the layout and
            // controller are never built.
            return finish()
        }
        setContentView(R.layout.activity_main)
        navigationManager = FragmentManagerImpl(supportFragmentManager)
        navigationController = FragmentNavigationController(navigationManager, emptyList(), this, R.id.fragment_wrapper)
        tabViews = findViewById(R.id.shell_tabs)
        // Buttons are added in the order of tabs. onCurrentScreenChanged relies on this and uses a
        // tab's index as its button's child index.
        tabs.forEach { tab ->
            tabViews.addView(Button(this).apply {
                setText(tab.title)
                setOnClickListener { selectTab(tab) }
            })
        }
        // After a restore, the stacks come back from the bundle and the buttons are re-highlighted
        // by hand. On a first start the first tab opens, or nothing opens if tabs is empty.
        if (savedInstanceState != null) {
            navigationController.restoreState(savedInstanceState)
            // Passes the class of the stack that the visible fragment belongs to, or null when no
            // fragment is shown.
            onCurrentScreenChanged(navigationController.getCurrentFragment()?.let(navigationController::getFragmentClassForStack))
        } else {
            tabs.firstOrNull()?.let { selectTab(it) }
        }
    }

    override fun getNavigationDelegate(): NavigationDelegate = this

    fun selectTab(tab: Tab) {
        val current = navigationController.getCurrentFragment()
        // Tapping the tab already shown scrolls it to the top, but only when the fragment supports
        // ScrolledToTop and scrollToTop returns true. In every other case the tab's entry goes to
        // the controller.
        if (current is ScrolledToTop && current.javaClass == tab.fragmentClass && current.scrollToTop()) return
        navigationController.showStackOrClearIfShowed(FragmentEntry(tab.fragmentClass))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the per-tab stacks into the same bundle that restoreState reads in onCreate.
        navigationController.saveState(outState)
    }

    @Deprecated("The shell handles back by its own stacks")
    override fun onBackPressed() {
        // False means the controller had nothing to pop. Only then does the activity's default
        // back run and close it.
        if (!navigationController.popBackStack()) {
            super.onBackPressed()
        }
    }

    override fun onCurrentScreenChanged(screen: Class<out FragmentImpl>?) {
        // Lights only the buttons whose fragmentClass equals screen. No button is lit when screen
        // is null or matches no tab.
        tabs.forEachIndexed { index, tab -> tabViews.getChildAt(index).isSelected = tab.fragmentClass == screen }
        val current = navigationController.getCurrentFragment()
        // Compared by identity, so a repeated report of the same fragment changes nothing. The old
        // fragment is unselected and its autoplay paused before the new one is selected and
        // resumed.
        if (current !== selected) {
            (selected as? SelectableFragment)?.onUnselected()
            (selected as? FragmentWithAutoPlay)?.pauseAutoPlay()
            selected = current
            (current as? SelectableFragment)?.onSelected()
            (current as? FragmentWithAutoPlay)?.resumeAutoPlay()
        }
    }

    /**
     * Empty on purpose: the shell does nothing extra when a stack changes.
     */
    override fun onStackChanged(screen: Class<out FragmentImpl>?, animate: Boolean, reverse: Boolean) {
    }

    /**
     * tabs is read when the buttons are built and again in onCurrentScreenChanged, matched by
     * index. It must keep the same order and size after onCreate.
     */
    companion object {
        /**
         * The shell's top-level screens, one a line, each added once its screen compiles:
         * `Tab(R.string.shell_discover, DiscoverFragment::class.java),` (titles are in shell_strings.xml).
         */
        internal var tabs: List<Tab> = listOf(
            Tab(R.string.shell_music, MusicCatalogFragment::class.java),
            Tab(R.string.shell_video, VideoCatalogFragment::class.java),
            Tab(R.string.shell_stickers, StickersCatalogFragment::class.java),
            Tab(R.string.shell_friends, FriendsCatalogFragment::class.java),
            Tab(R.string.shell_communities, CommunitiesCatalogFragment::class.java),
            Tab(R.string.shell_shopping, ShoppingCenterCatalogFragment::class.java),
            Tab(R.string.shell_components, ComponentsFragment::class.java),
            Tab(R.string.shell_bookmarks, FaveFragment::class.java),
            Tab(R.string.shell_documents, DocumentsFragment::class.java),
            Tab(R.string.feed_likes_title, FeedLikesFragment::class.java),
            Tab(R.string.camera_title, CameraFragment::class.java),
            Tab(R.string.account_settings, AccountSettingsFragment::class.java),
            Tab(R.string.attach_title, AttachHomeFragment::class.java),
            Tab(R.string.shell_discover, DiscoverFragment::class.java),
            Tab(R.string.discover_sections, ThemedFeedFragment::class.java),
        )
    }
}
