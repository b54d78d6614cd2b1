/*
 * Shows a paginated two-column grid of discover items and keeps it in step with the rest of the
 * app. Pages are fetched through PaginationHelper. They are appended to both the in-memory
 * DiscoverItemsContainer and the adapter, and the container is written back through
 * DiscoverDataProvider after every change. Notifications registered in onCreate remove or update
 * entries, and the same container is reloaded from the cache when a child feed opened for result
 * returns. Lifecycle callbacks start and stop video autoplay, view-time tracking, stories events
 * and hints. In tab mode, autoplay and time tracking are left to whoever calls resumeAutoPlay and
 * pauseAutoPlay.
 */
package com.vk.discover

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b.h.g.l.NotificationListener
import com.google.android.material.appbar.AppBarLayout
import com.vk.api.base.showError
import com.vk.api.newsfeed.NewsfeedMarkDiscoverBadgeViewed
import com.vk.articles.preload.WebCacheRecyclerViewHelper
import com.vk.bridges.postsBridge
import com.vk.cameraui.builder.CameraBuilder
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.fragments.BaseFragment
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.TalkBackDrawable
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.views.tracking.checkers.OnScreenTimeChecker
import com.vk.core.util.Dismissable
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.core.view.search.ModernSearchView
import com.vk.discover.holders.BasePostHolder
import com.vk.discover.holders.PostHolder
import com.vk.dto.discover.DiscoverCategory
import com.vk.dto.discover.DiscoverCategoryType
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.discover.ads.AdsCompact
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewWithClick
import com.vk.extensions.isDoubleClick
import com.vk.extensions.isParentHidden
import com.vk.extensions.runOnPreDraw
import com.vk.extensions.setVisible
import com.vk.extensions.setupNavigation
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.hints.HintDismissable
import com.vk.hints.HintsManager
import com.vk.imageloader.VKImageLoader
import com.vk.libvideo.autoplay.VideoRecyclerViewHelper
import com.vk.lists.AbstractPaginatedView.LayoutType
import com.vk.lists.PaginationHelper
import com.vk.lists.PreloadCallback
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.PaginationHelperExt
import com.vk.extensions.runDelayed
import com.vk.log.L
import com.vk.music.common.Music
import com.vk.audioipc.core.AudioPlayer
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.ScrolledToTop
import com.vk.navigation.SelectableFragment
import com.vk.navigation.autoplay.FragmentWithAutoPlay
import com.vk.newsfeed.NewsEntryActionsAdapter
import com.vk.newsfeed.NewsEntryActionsMenuBuilder
import com.vk.newsfeed.PostsAnalytics
import com.vk.newsfeed.RecyclerHolderVisibilityTracker
import com.vk.newsfeed.StoriesBlocksEventController
import com.vk.newsfeed.adapters.RecyclerViewObserver
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.controllers.PostsController
import com.vk.search.fragment.DiscoverSearchFragment
import com.vk.stats.AppUseTime
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.MenuCountersState
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.data.Analytics
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import me.grishka.appkit.utils.V

/**
 * This is Discover UI fragment.
 * To start it you need something like that:
 *
 * DiscoverFragment.DiscoverFragmentBuilder().open(context)
 */
open class DiscoverFragment : BaseFragment(), PaginationHelper.PagedDataProvider<DiscoverItemsContainer>, ScrolledToTop,
        BasePostHolder.Callback, View.OnLayoutChangeListener, OnScreenTimeChecker.Listener<Any>, FragmentWithAutoPlay,
        HintDismissable, SelectableFragment, FragmentWithDiscoverCache {

    /**
     * Holds every item loaded so far plus paging info such as nextFrom, title, pendingItem and
     * isViewed; it is what gets saved to and restored from the cache.
     */
    private var container: DiscoverItemsContainer = DiscoverItemsContainer()

    private var paginationHelper: PaginationHelper? = null

    private val playerModel: AudioPlayer = Music.Components.getPlayer()

    /**
     * Created on first access, which happens in onCreate; it reads isSkipHeaderViewMod, so the
     * fragment arguments must already be set by then.
     */
    private val adapterLazy = lazy {
        DiscoverAdapter(
            this,
            DiscoverUiConfig.create(VKAccountManager.getCurrent().getDiscoverConfig()),
            playerModel,
            isSkipHeaderViewMod
        ).apply {
            addObserver(StoriesHolderObserver())
        }
    }
    private val adapter by adapterLazy

    /**
     * Delegates to the adapter so each item decides how many of the grid's two spans it takes.
     */
    private val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return adapter.getSpanSize(position)
        }
    }

    private var itemDecorator: DiscoverItemDecorator? = null

    private var toolbar: Toolbar? = null

    private var searchView: ModernSearchView? = null

    private var paginatedView: RecyclerPaginatedView? = null

    private var timeChecker: ViewTimeChecker? = null

    private var visibilityTracker: RecyclerHolderVisibilityTracker? = null

    private var badgeView: TextView? = null

    private var fader: ViewFader? = null

    private var videoHelper: VideoRecyclerViewHelper? = null
    private var resumeCallback: (() -> Unit)? = null
    private var webCacheHelper: WebCacheRecyclerViewHelper? = null

    private var dismissable: Dismissable? = null

    private val newsEntryListener = NewsEntryListener()

    /**
     * Read once from the arguments that DiscoverFragmentBuilder writes; a missing key counts as
     * false.
     */
    private val isShadowOnScroll by lazy { arguments?.getBoolean("shadow_on_scroll") == true }
    private val isSkipHeaderViewMod by lazy { arguments?.getBoolean("skip_header_view_mod") == true }
    /**
     * Re-read from the arguments on each access, falling back to the default id when the builder
     * set none.
     */
    private val discoverId
        get() = arguments?.getParcelable<DiscoverDataProvider.DiscoverId>("discover_id") ?: DiscoverDataProvider.DiscoverId.createDefault()
    private val isTabMode get() = arguments?.getBoolean("tab_mode") == true
    private val isToolbarMode get() = arguments?.getBoolean("toolbar_mode") == true
    private val isActive get() = !isHidden && !this.isInvisible()
    /**
     * With the feature flag on and a parent fragment present in tab mode, visibility follows the
     * parent's hidden state rather than this fragment's own.
     */
    private val isVisibleToUser get() = if (FeatureManager.isEnabled(Features.Type.FEATURE_CHECK_PARENT_FRAGMENT_HIDDEN_STATE)) {
        if (isTabMode && parentFragment != null) {
            !isParentHidden()
        } else {
            isActive
        }
    } else {
        isActive
    }
    /**
     * Starts at "0" and tracks the last cursor received, so a failed first load can hand the same
     * cursor back to the pagination helper.
     */
    private var nextFrom: String? = "0"

    private var actionsPopup: ActionsPopup? = null
    private var refName = "discover"
    private var fullFeedRef = "discover_full"
    private var viewMode = "single"
    /**
     * Kept separately so setItemAnimatorEnabled can attach and detach the same instance around
     * list updates.
     */
    private var itemAnimator: DefaultItemAnimator? = DefaultItemAnimator()
    private var storiesEventController: StoriesBlocksEventController? = null

    /**
     * A fresh ViewTimeChecker is built and checked on every resume; pauseAutoPlay stops it and
     * drops it, so the two calls must alternate.
     */
    override fun resumeAutoPlay() {
        if (isVisibleToUser) {
            videoHelper?.resume()
            paginatedView?.recyclerView?.let {
                timeChecker = ViewTimeChecker(it, this).apply { check() }
            }
        }
    }

    override fun pauseAutoPlay() {
        videoHelper?.pause()
        timeChecker?.stop()
        timeChecker = null
    }

    /*
     TimeChecker listeners
     */
    override fun onItemViewed(item: Any, at: Long) {
        // Only Post and PromoPost entries are tracked; for a PromoPost, the owner and post ids
        // come from its wrapped post, and the timestamp is narrowed to Int.
        if (item is DiscoverItem) {
            val trackCode = item.trackCode
            val entry = item.entry

            entry?.also {
                when (it) {
                    is Post ->
                        Analytics.instance().discover().trackPostView(refName, trackCode, it.ownerId, it.postId, at.toInt())
                    is PromoPost ->
                        Analytics.instance().discover().trackPostView(refName, trackCode,
                                it.post.ownerId, it.post.postId, at.toInt())
                }
            }
        }
    }

    /*
     NAVIGATION START
     */
    override fun onSelected() {
        Analytics.instance().discover().trackOpen()
    }

    override fun onUnselected() {
        // do nothing
    }
    /*
     NAVIGATION END
     */
    override fun setOnResumeCallback(callback: () -> Unit) {
        // The wrapper clears itself after running, so the callback fires exactly once, either now
        // if already resumed or on the next onResume. A second callback registered while one is
        // pending is refused with a warning.
        if (resumeCallback == null) {
            resumeCallback = {
                callback()
                resumeCallback = null
            }
            if (isResumed) {
                resumeCallback?.invoke()
            }
        } else {
            L.warn("You're trying to overwrite the callback before it was invoked! Fix it or switch to a collection")
        }
    }

    fun removeEntry(entry: NewsEntry?) {
        // The loop does not break, so if several items match, the last index wins.
        var indexContainer = -1
        for ((index, item) in container.items.withIndex()) {
            if (entry.isSameEntry(item)) {
                indexContainer = index
            }
        }

        if (indexContainer >= 0) {
            val item = container.items[indexContainer]
            // The container is updated first so the cache saved below no longer holds the entry,
            // even if the adapter has no matching row.
            container.removeEntry(item.entry)

            var indexAdapter = -1
            // The adapter position is searched separately rather than reusing the container index.
            for ((index, adapterItem) in adapter.list.withIndex()) {
                if (entry.isSameEntry(adapterItem)) {
                    indexAdapter = index
                }
            }

            if (indexAdapter >= 0) {
                // Templates that ask for removal drop the row with a short-lived animation; other
                // templates keep the row and only rebind it.
                if (item.template.shouldRemove()) {
                    setItemAnimatorEnabled(true)
                    adapter.removeItemAt(indexAdapter)
                    scheduleItemAnimationsDisable()
                } else {
                    adapter.notifyItemChanged(indexAdapter)
                }
            }

            saveToCache()
        }
    }

    fun updateEntry(entry: NewsEntry?) {
        for ((index, item) in container.items.withIndex()) {
            // Only posts are handled; the stored post is patched in place with the incoming like
            // state and count, so other fields of the stored instance stay as they were.
            if (item.entry is Post && item.entry == entry && entry is Post) {
                val likedChanged = (item.entry as Post).isLiked != entry.isLiked
                if (likedChanged) {
                    (item.entry as Post).isLiked = entry.isLiked
                }

                val likesCountChanged = (item.entry as Post).likesCount != entry.likesCount
                if (likesCountChanged) {
                    (item.entry as Post).likesCount = entry.likesCount
                }

                saveToCache()

                // A bound PostHolder refreshes its counters directly; when no holder is found, the
                // row is rebound through the adapter with animations briefly enabled.
                adapter.findHolder(index)?.also {
                    if (it is PostHolder) {
                        it.updateCounters()
                    }
                } ?: run {
                    setItemAnimatorEnabled(true)
                    adapter.notifyItemChanged(index)
                    scheduleItemAnimationsDisable()
                }
            }
        }
    }

    /**
     * Returns false when the Milkshake theme is on and the first item is already fully visible,
     * leaving the tap to the caller; otherwise it scrolls and reports the tap as handled.
     */
    override fun scrollToTop(): Boolean {
        val layoutManager = paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager
        return if (MilkshakeHelper.isEnabled() && layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            false
        } else {
            scrollToTopAndRefresh(true)
            true
        }
    }

    /**
     * Drops the post menu so it does not stay on screen over a hidden fragment.
     */
    override fun onInvisible() {
        super.onInvisible()
        actionsPopup?.dismiss()
        actionsPopup = null
    }

    override fun needsReload(): Boolean {
        return !DiscoverDataProvider.isValid(container)
    }

    /**
     * Opening or returning to the fragment only marks the current container as viewed; it does not
     * fetch data.
     */
    override fun onOpened() {
        reloadIfNeeded()
    }

    override fun onReturned() {
        reloadIfNeeded()
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Category has been updated and back pressed
        if (requestCode == 1024) {
            DiscoverDataProvider.loadCached(discoverId).subscribe(
                { list ->
                    list.firstOrNull()?.also { container ->
                        PostsAnalytics.logTransition(container.info.pendingItem, "back",
                            "discover_categories", "discover_full")
                        this.container = container
                        paginationHelper?.setNextFrom(container.info.nextFrom)
                        adapter.setItems(this.container.items)
                        scrollToPendingItem()
                    }
                },
                { /* NOP */ }
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The decorator's side padding depends on orientation and screen width, and a shown hint
        // is dismissed because its anchor rect no longer matches the layout.
        this.updateDecorator()
        dismissable?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching the adapter here creates it before any view exists, so the video and web-cache
        // helpers can be bound to it.
        val videoHelperAdapter = adapter
        videoHelper = VideoRecyclerViewHelper(
            requireActivity(),
            videoHelperAdapter
        )
        webCacheHelper = WebCacheRecyclerViewHelper(6).also { it.setAdapter(videoHelperAdapter) }

        arguments?.also { bundle ->
            refName = bundle.getString(NavigatorKeys.REFERRER) ?: refName
            viewMode = bundle.getString(NavigatorKeys.VIEW_MODE) ?: viewMode
        }
        // Paired with the unregister call in onDestroy; the listener lives as long as the
        // fragment, not its view.
        NewsfeedController.notificationCenter().also {
            it.register(100, newsEntryListener)
            it.register(102, newsEntryListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Tab mode takes precedence over toolbar mode when both flags are set.
        val layoutResId = when {
            isTabMode -> com.vk.discover.R.layout.fragment_discover_tab
            isToolbarMode -> com.vk.discover.R.layout.fragment_discover_toolbar
            else -> com.vk.discover.R.layout.fragment_discover
        }
        val view = inflater.inflate(layoutResId, container, false)

        toolbar = view.findViewWithClick<View>(com.vk.discover.R.id.toolbar) { scrollToTop() } as Toolbar?
        toolbar?.setupNavigation(this) { finish() }

        view.findViewWithClick<View>(com.vk.discover.R.id.search_friends) {
            Navigator(FriendsRecommendationsFragment::class.java).open(activity)
        }

        // Grid with two spans; each item's width comes from spanSizeLookup.
        paginatedView = (view.findViewWithClick<View>(R.id.paginated_view) as RecyclerPaginatedView).apply {
            configureLayout(LayoutType.GRID).also {
                it.spanCount(2)
                it.spanSizeLookup(this@DiscoverFragment.spanSizeLookup)
                it.build()
            }
            setAdapter(this@DiscoverFragment.adapter)

            // The first page is larger; the next ones come four blocks at a time.
            PaginationHelper.createWithListener(this@DiscoverFragment).run {
                setInitialPageSize(20)
                setPageSize(4)
                setPreloadCallback(object : PreloadCallback {
                    // Prefetches the image that the item at the preloaded position will need at
                    // the current screen density, if one is known.
                    override fun onPreload(position: Int) {
                        this@DiscoverFragment.adapter.getItemAt(position)?.also {
                            val size = DiscoverLayoutParams.imageSizeFor(
                                    this@DiscoverFragment.resources.displayMetrics,
                                    it
                            )
                            size?.url?.also { ref ->
                                VKImageLoader.prefetch(ref)
                            }
                        }
                    }
                })
                // The built helper is kept so cached reloads in onActivityResult can reset its
                // cursor.
                paginationHelper = PaginationHelperExt.build(this, this@apply)
            }

            updateDecorator(recyclerView)

            videoHelper?.let { recyclerView.addOnScrollListener(it) }

            // Top padding of 4dp is added only in tab mode, and bottom padding is always 8dp. With
            // clipToPadding off, items still scroll through the padded area.
            recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    if (isTabMode) this@DiscoverFragment.resources.dpToPx(4f) else 0,
                    recyclerView.paddingRight,
                    this@DiscoverFragment.resources.dpToPx(8f))
            recyclerView.clipToPadding = false

            // In tab mode, the checker is created later by resumeAutoPlay.
            if (!isTabMode) {
                timeChecker = ViewTimeChecker(recyclerView, this@DiscoverFragment)
            }

            visibilityTracker = RecyclerHolderVisibilityTracker(recyclerView)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(view, dx, dy)
                    timeChecker?.check()
                    visibilityTracker?.update()
                    if (isShadowOnScroll && fader != null) {
                        // Evaluated lazily so the layout manager is queried only when a fader
                        // exists.
                        val firstVisiblePosition = {
                            (view.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
                        }
                        fader?.let {
                            // The shadow is shown once the first item is scrolled away from the top
                            val isVisible = when (firstVisiblePosition()) {
                                // Example: first visible position 0 with its top at -10 shows the
                                // shadow; top at 0, or a missing holder treated as 0, hides it;
                                // first visible position 3 shows it.
                                0 -> (view.findViewHolderForAdapterPosition(0)?.itemView?.top ?: 0) < 0
                                else -> true
                            }
                            it.setVisibleAnimated(isVisible)
                        }
                    }
                }
            })

            recyclerView.addOnLayoutChangeListener(this@DiscoverFragment)
        }

        // Tapping the search view opens discover search; in static mode, its right-side action
        // opens the camera with refName as both referrer arguments.
        searchView = (view.findViewWithClick(com.vk.discover.R.id.search_view) {
            DiscoverSearchFragment.Builder().open(activity)
        } as ModernSearchView?)?.apply {
            setStaticMode {
                this@DiscoverFragment.context?.let {
                    val builder = CameraBuilder(refName, refName)
                    builder.prepare()
                    builder.open(it)
                }
            }
        }
        searchView?.setStaticModeRightIcon(TalkBackDrawable.create(
                R.drawable.ic_camera_outline_24,
                R.string.tips_title_camera,
                0
        ))
        showQrTooltipIfNeeded()

        badgeView = view.findViewById(com.vk.discover.R.id.badge)

        fader = view.findViewById<View>(com.vk.discover.R.id.layout_shadow)?.let { ViewFader(it) }

        return view
    }

    /**
     * Releases the video helper and unregisters the notification listener added in onCreate, so no
     * updates reach a destroyed fragment.
     */
    override fun onDestroy() {
        videoHelper?.release()
        videoHelper = null
        storiesEventController = null
        NewsfeedController.notificationCenter().let {
            it.unregister(newsEntryListener)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The web cache and video helpers are detached before paginatedView is cleared, because
        // that reference is needed to reach the RecyclerView.
        paginatedView?.recyclerView?.let { webCacheHelper?.detach(it) }
        toolbar = null
        searchView = null

        paginationHelper = null
        itemDecorator = null

        videoHelper?.let { paginatedView?.recyclerView?.removeOnScrollListener(it) }
        paginatedView = null
        timeChecker = null
        visibilityTracker = null
        badgeView = null
        fader = null

        super.onDestroyView()
    }

    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Re-checks viewed items whenever the list's bounds change, since items can enter the
        // screen without any scrolling.
        timeChecker?.check()
    }

    override fun onPause() {
        super.onPause()
        // Outside tab mode, leaving the screen pauses playback and marks the discover badge as
        // seen; app-use timing is stopped with this fragment as key.
        if (!isTabMode) {
            pauseAutoPlay()
            markDiscoverBadgeViewed()
        }
        timeChecker?.stop()
        if (!isTabMode) {
            AppUseTime.stop(AppUseTime.Section.discover, this)
        }
        storiesEventController?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Mirror of onPause: tab mode skips autoplay, time tracking and the viewed flag here.
        if (!isTabMode) {
            resumeAutoPlay()
        }
        if (!isTabMode) {
            AppUseTime.start(AppUseTime.Section.discover, this)
            reloadIfNeeded()
        }
        // The badge gets the counter as text only when it is positive; otherwise null is passed.
        ViewUtils.setTextOrGone(badgeView,
                MenuCountersState.getDiscoverCount().let { if (it > 0) it.toString() else null },
                true)

        storiesEventController?.resume()
        // Runs a callback registered while the fragment was not resumed; the callback clears
        // itself.
        resumeCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // The hint is anchored once the button has laid out, so its global visible rect is real;
        // its Dismissable is kept so onStop and configuration changes can close it.
        if (!isHidden && HintsManager.shouldShow("discover:add_friends")) {
            (view?.findViewWithClick(com.vk.discover.R.id.search_friends) as ImageView?)?.let { button ->
                button.runOnPreDraw {
                    button.context.toActivity()?.also { activity ->
                        val rect = Rect()
                        button.getGlobalVisibleRect(rect)
                        val hintRequest = HintsManager.Request("discover:add_friends", rect)
                        hintRequest.setOnClick {
                            Navigator(FriendsRecommendationsFragment::class.java).open(activity)
                        }

                        val vkHint = hintRequest.show(activity)
                        setDismissable(vkHint?.asDismissable())
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        dismissable?.dismiss()
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        // Created per view, while onDestroy only clears it; StoriesHolderObserver adds holders to
        // whichever instance is current.
        storiesEventController = StoriesBlocksEventController()
        videoHelper?.attach()
        paginatedView?.also { paginatedView ->
            paginatedView.recyclerView?.also { recyclerView ->
                webCacheHelper?.attach(recyclerView)
            }
        }
    }

    override fun saveToCache() {
        DiscoverDataProvider.save(discoverId, container)
    }

    /**
     * The flag only controls whether the app bar animates while expanding; the adapter is told
     * first, and then the list jumps to position 0.
     */
    private fun scrollToTopAndRefresh(refresh: Boolean) {
        adapter.onScrollToTop()
        (view?.findViewWithClick(com.vk.discover.R.id.app_bar) as AppBarLayout?)?.setExpanded(true, refresh)
        paginatedView?.recyclerView?.scrollToPosition(0)
    }

    /**
     * Sets the viewed flag once and persists it; later calls find the flag set and do nothing.
     */
    private fun reloadIfNeeded() {
        if (!container.info.isViewed) {
            container.info.isViewed = true
            saveToCache()
        }
    }

    /**
     * The current items are cleared only when the reload emits, so a failed reload leaves the old
     * list on screen; subscribeToLoad then appends the fresh page into the emptied container.
     */
    override fun reload(helper: PaginationHelper?, isFirstLoad: Boolean): Observable<DiscoverItemsContainer> {
        return DiscoverDataProvider.reload(discoverId, isFirstLoad)
                .doOnNext(Consumer {
                    adapter.clear()
                    container.clear()
                })
    }

    override fun loadNextPage(from: String?, paginationHelper: PaginationHelper): Observable<DiscoverItemsContainer> =
            DiscoverDataProvider.loadMore(discoverId, from)

    /**
     * Shared by first loads, reloads and next pages. Each result moves the cursor, is appended to
     * the container, is saved, and is then appended to the adapter.
     */
    override fun subscribeToLoad(request: Observable<DiscoverItemsContainer>, isFirst: Boolean, helper: PaginationHelper) {
        request.subscribe(Consumer { discoverContainer ->
            if (isFirst) {
                // A title is taken only on the first page and only in toolbar mode.
                if (!discoverContainer.info.title.isNullOrEmpty() && isToolbarMode) {
                    toolbar?.title = discoverContainer.info.title
                    toolbar?.setVisible(true)
                    // keep the category title
                    container.info.title = discoverContainer.info.title
                }
            }
            nextFrom = discoverContainer.info.nextFrom
            helper.setNextFrom(nextFrom)
            container.append(discoverContainer)
            DiscoverDataProvider.save(discoverId, container)
            // Enable animations when new items from network has loaded
            setItemAnimatorEnabled(true)
            adapter.appendItems(discoverContainer.items)
            // Disable animations again shortly after the update
            scheduleItemAnimationsDisable()

            videoHelper?.onItemsLoaded()
        }, Consumer { t ->
            if (adapter.itemCount > 0) {
                t.showError()
            }
            if (isFirst) {
                helper.setNextFrom(nextFrom)
            }
        }).also { addDisposable(it) }
    }

    // Disable item animations after 100 ms
    private fun scheduleItemAnimationsDisable() {
        view?.runDelayed({
            setItemAnimatorEnabled(false)
        }, 100L)
    }

    /**
     * Replaces any previous decorator. In landscape, side padding centres content within 924dp,
     * with at least 16dp per side; portrait gets 0. Example: a 1280dp width gives (1280 - 924) / 2
     * = 178dp; a 900dp width gives -12, raised to 16dp.
     */
    private fun updateDecorator(recyclerView: RecyclerView? = paginatedView?.recyclerView) = recyclerView?.also { view ->
        this.itemDecorator?.also { view.removeItemDecoration(it) }
        val isLandscape = Screen.isLandscape(view.context)
        val padding = resources.configuration.screenWidthDp.let {
            val maxVisibleWidthLandscape = 924
            if (isLandscape) {
                V.dp(Math.max(16, (it - maxVisibleWidthLandscape) / 2).toFloat())
            } else {
                0
            }
        }
        DiscoverItemDecorator(adapter, resources, padding, isLandscape).also {
            view.addItemDecoration(it)
            itemDecorator = it
        }
    }

    override fun showPostMenu(view: View, post: Post) {
        // Hide is shown while fave and report are left out. The popup is kept so onInvisible can
        // close it, and the reference is cleared on any dismissal.
        actionsPopup = NewsEntryActionsMenuBuilder(post).apply {
            setShowHide(true)
            setShowFave(false)
            setShowReport(false)
            setListener(object : NewsEntryActionsAdapter {
                override fun onActionClick(popup: ActionsPopup?, action: Int) {
                    handleMenuAction(action, post)
                    popup?.dismiss()
                    actionsPopup = null
                }
            })
        }
                .build(view)
                .apply { showDefault() }

        actionsPopup?.onDismiss = { actionsPopup = null }
    }

    override fun setDismissable(dismissable: Dismissable?) {
        this.dismissable = dismissable
    }

    override fun openDiscoverItem(item: DiscoverItem, context: Context) {
        // Rapid repeat taps are ignored. The tapped item is stored as pending so
        // scrollToPendingItem can bring it back into view after the child feed returns.
        if (!isDoubleClick()) {
            container.info.pendingItem = item
            // Without a section in the id, the container's title is used as the section for the
            // child feed.
            val discoverId = discoverId.let {
                if (it.section.isNullOrEmpty()) {
                    it.copy(section = container.info.title)
                } else {
                    it
                }
            }
            val nextFragment: Navigator = if (discoverId.id == "discover_category_common/discover") {
                DiscoverFullFeedFragment.Builder(container, refName, fullFeedRef, viewMode, discoverId)
            } else {
                DiscoverFeedFragment.Builder(container, refName, fullFeedRef, viewMode, discoverId)
            }
            nextFragment.openForResult(this, 1024)
        }
    }

    override fun openPost(post: Post) {
        (context?.toActivity())?.also { activity ->
            postsBridge().openPost(post).apply {
                setReferrer(refName, viewMode)
                fromDiscover()
                open(activity)
            }
        }
    }

    // Action ids come from the post actions menu
    private fun handleMenuAction(action: Int, entry: NewsEntry?) {
        // Requires an attached context that resolves to an activity; ids not listed here do
        // nothing.
        context?.apply {
            this.toActivity()?.also { activity ->
                when (action) {
                    0 -> {
                        PostsController.toggleFave(entry as Post)
                    }
                    1 -> {
                        PostsController.hideAuthor(entry)
                    }
                    2 -> {
                        PostsController.hideAuthorPosts(activity, entry, refName, false)
                    }
                    3 -> {
                        PostsController.sendFeedback(activity, entry, true)
                    }
                    4 -> {
                        PostsController.sendFeedback(activity, entry, false)
                    }
                    5 -> {
                        PostsController.openComments(activity, entry, refName)
                    }
                    6 -> {
                        PostsController.share(activity, entry as Post)
                    }
                    9 -> {
                        PostsController.openFeedSettings(this@DiscoverFragment, entry, refName)
                    }
                    // Promo posts always pass their ad data; other ShitAttachment entries pass it
                    // only when present.
                    13 -> {
                        if (entry is PromoPost) {
                            PostsController.hideAd(activity, entry.adData)
                        } else if (entry is ShitAttachment) {
                            entry.adData?.also { data ->
                                PostsController.hideAd(activity, data)
                            }
                        }
                    }
                    15 -> {
                        PostsController.copyLink(activity, entry, refName)
                    }
                    22 -> {
                        PostsController.repost(activity, entry as? Post)
                    }
                    23 -> PostsController.editPost(entry as? Post, refName)
                }
            }
        }
    }

    private fun scrollToPendingItem() {
        // indexOf returns -1 when the pending item is no longer in the container, and then nothing
        // scrolls. Example: with items 4 to 7 fully visible, pending 10 scrolls item 10 to the
        // top, while pending 5 stays put.
        val pending = container.items.indexOf(container.info.pendingItem)

        val layoutManager = paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager

        if (layoutManager != null) {
            val start = layoutManager.findFirstCompletelyVisibleItemPosition()
            val end = layoutManager.findLastCompletelyVisibleItemPosition()

            if (pending >= 0 && (pending < start || end < pending)) {
                layoutManager.scrollToPositionWithOffset(pending, 0)
            }
        }
    }

    private fun showQrTooltipIfNeeded() {
        // Anchored to the search view's screen location once it has been drawn; the hint's
        // Dismissable replaces any previously stored one.
        searchView?.takeIf {
            HintsManager.shouldShow("qr:read_point_search")
        }?.let { toolbar ->
            toolbar.runOnPreDraw {
                activity?.also { activity ->
                    val rect = Rect()
                    toolbar.getLocationOnScreen(rect)
                    val request = HintsManager.Request("qr:read_point_search", rect)
                    setDismissable(request.show(activity)?.asDismissable())
                }
            }
        }
    }

    /**
     * When an animator is attached, the swap waits until its running animations finish, so an
     * update in progress is not cut off.
     */
    private fun setItemAnimatorEnabled(enabled: Boolean) {
        paginatedView?.recyclerView?.also { recyclerView ->
            val setAnimator = {
                recyclerView.itemAnimator = if (enabled) itemAnimator else null
            }

            if (recyclerView.itemAnimator != null) {
                recyclerView.itemAnimator?.isRunning { setAnimator() }
            } else {
                // Without an animator there is nothing to wait for
                setAnimator()
            }
        }
    }

    /**
     * Forwards events 100 and 102 from the notification center to removeEntry and updateEntry;
     * other ids are ignored.
     */
    private inner class NewsEntryListener : NotificationListener<NewsEntry?> {

        // 100: entry removed, 102: entry changed
        override fun onNotification(eventId: Int, flags: Int, entry: NewsEntry?) {
            when (eventId) {
                100 -> removeEntry(entry)
                102 -> updateEntry(entry)
            }
        }
    }

    companion object {
        @SuppressLint("CheckResult")
        fun markDiscoverBadgeViewed() {
            // Sends the request only when a badge is set; the result and any error are discarded.
            if (MenuCountersState.getDiscoverBadge() != 0) {
                NewsfeedMarkDiscoverBadgeViewed().toUiObservable()
                    .subscribe({ /* Do nothing */ }, { /* Do nothing */ })
            }
        }

        /**
         * Ad entries are matched against an item's ads field and all other entries against its
         * entry field, both using equals.
         */
        private fun NewsEntry?.isSameEntry(item: DiscoverItem): Boolean {
            return if (this is AdsCompact) {
                this == item.ads
            } else {
                this == item.entry
            }
        }
    }

    /**
     * Feeds attached story holders into the current StoriesBlocksEventController, held through
     * weak references, and removes them when recycled.
     */
    inner class StoriesHolderObserver : RecyclerViewObserver {
        override fun onViewAttached(holder: RecyclerView.ViewHolder) {
            if (holder is StoriesBlocksEventController.StoriesHolder) {
                storiesEventController?.addHolder(WeakReference(holder))
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is StoriesBlocksEventController.StoriesHolder) {
                storiesEventController?.removeHolder(holder)
            }
        }
    }

    /**
     * Writes the arguments that the fragment's lazy flags and discoverId getter read back.
     */
    open class DiscoverFragmentBuilder(
            fragmentClass: Class<out FragmentImpl> = DiscoverFragment::class.java
    ) : Navigator(fragmentClass) {

        /**
         * The offset defaults to Int.MAX_VALUE and the category type is always DISCOVER.
         */
        fun withCustomDiscoverId(id: String, offset: Int = Int.MAX_VALUE, section: String? = null, dataProvider: Boolean = false)
                : DiscoverFragmentBuilder {
            this.args.putParcelable("discover_id",
                    DiscoverDataProvider.DiscoverId(
                    id,
                    offset,
                    DiscoverCategoryType.DISCOVER,
                    section,
                    dataProvider))
            return this
        }

        fun withCategory(category: DiscoverCategory.Ref?)
                : DiscoverFragmentBuilder {
            // A null category leaves the referrer and view mode at the fragment's defaults.
            category?.also {
                this.args.putString(NavigatorKeys.REFERRER, it.ref)
                this.args.putString(NavigatorKeys.VIEW_MODE, it.viewMode)
            }
            return this
        }

        override fun onBuild() {
            super.onBuild()
            PostsAnalytics.logTransition(ref = "discover_categories")
        }

        fun withShadowOnScroll(): DiscoverFragmentBuilder {
            this.args.putBoolean("shadow_on_scroll", true)
            return this
        }

        fun withTabMode(): DiscoverFragmentBuilder {
            this.args.putBoolean("tab_mode", true)
            return this
        }

        fun withToolbarMode(): DiscoverFragmentBuilder {
            this.args.putBoolean("toolbar_mode", true)
            return this
        }
    }

    /**
     * Fades a view between alpha 0 and 1 in 160ms. It restarts only when the requested state
     * differs from the last request, or when the view's GONE visibility disagrees with it.
     */
    class ViewFader(val view: View) {
        private var animator: Animator? = null
        /**
         * The last requested state, not the view's current alpha.
         */
        private var visible: Boolean = false

        fun setVisibleAnimated(visible: Boolean) {
            if (visible != this.visible || (visible && view.visibility == View.GONE) ||
                    (!visible && view.visibility != View.GONE)) {
                this.visible = visible
                // Cancelling the old animator routes through onAnimationEnd, which clears the
                // field, before the new animator is stored. The new fade starts from the current
                // alpha, so reversing mid-fade has no jump.
                animator?.cancel()
                val animator = ValueAnimator.ofFloat(view.alpha, if (visible) 1f else 0f)
                animator.duration = 160L
                animator.addUpdateListener {
                    view.alpha = it.animatedValue as Float
                }
                this.animator = animator
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                        // do nothing
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        this@ViewFader.animator = null
                    }

                    // Cancel shares the end handling so a cancelled fade releases its reference.
                    override fun onAnimationCancel(animation: Animator?) {
                        onAnimationEnd(animation)
                    }

                    // The view is made visible at the start of any fade.
                    override fun onAnimationStart(animation: Animator?) {
                        view.visibility = View.VISIBLE
                    }
                })
                animator.start()
            }
        }
    }
}
