/*
 * Shows a paginated list of items of type T that a subclass loads, with search and single or
 * multiple selection. Two PaginationHelpers share one RecyclerPaginatedView: userPagination pages
 * loadUserPage results and caches pages in localItems, while searchPagination pages loadSearchPage
 * results. setSearchQuery decides which helper is bound, based on whether the trimmed query is
 * empty. Arguments are read in onCreate, which also builds the adapter and restores the selection.
 * Views and both helpers are created in onViewCreated and dropped in onDestroyView, so the helpers
 * are null outside the view's lifetime.
 */
package com.vk.attachpicker.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.vk.api.base.VkPaginationList
import com.vk.attachpicker.AttachActivity
import com.vk.attachpicker.AttachResulter
import com.vk.attachpicker.SupportExternalToolbarContainer
import com.vk.attachpicker.widget.AttachCounterView
import com.vk.core.extensions.FragmentExt
import com.vk.core.fragments.DisposableFragment
import com.vk.core.serialize.Serializer
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ItemClickListener
import com.vk.core.util.RxUtil
import com.vk.core.util.ToastUtils
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDimenPixelSize
import com.vk.core.util.getDrawableCompat
import com.vk.core.utils.VoiceUtils
import com.vk.dto.common.data.VKList
import com.vk.extensions.isVisible
import com.vk.extensions.setVisible
import com.vk.extensions.toolbar.ToolbarExt
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.statusbar.FragmentWhiteStatusBar
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.ui.SearchViewWrapper
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class BaseAttachPickerFragment<T : Serializer.StreamParcelable, VH : RecyclerHolder<T>> : DisposableFragment(), AttachPickerInterfaces<T, VH>,
        SupportExternalToolbarContainer, ItemClickListener<T>, StreamParcelableSelection.SelectionListener<T>, View.OnClickListener, FragmentWhiteStatusBar {

    /**
     * The layout must contain the appbar, toolbar, confirm, count and list ids, because
     * onViewCreated dereferences the toolbar menu and paginatedView with !!.
     */
    @LayoutRes
    protected open val layoutRes: Int = R.layout.attach_picker_fragment
    /**
     * finishWithSelection writes the selection bundle under selectionBundleKey; a single-select
     * click puts the picked item under singleSelectionKey.
     */
    protected open val selectionBundleKey = ""
    protected open val singleSelectionKey = ""

    /**
     * The uid is read once, when the fragment instance is constructed, and getCurrentUserId
     * returns it.
     */
    private val currentUserId = VKAccountManager.getCurrent().uid
    protected val selection = StreamParcelableSelection<T>()

    /**
     * Set by the first delivered user page; onCreateOptionsMenu uses it to keep the search action
     * hidden until data has arrived.
     */
    private var firstPageLoaded: Boolean = false
    /**
     * When true, the app bar and counter bar are hidden and selection counts go out as a local
     * broadcast instead.
     */
    private var isAttachActivity: Boolean = false

    protected var appBarLayout: AppBarLayout? = null
        private set
    protected var paginatedView: RecyclerPaginatedView? = null
        private set
    protected var toolbar: Toolbar? = null
        private set
    private var searchWrapper: SearchViewWrapper? = null
    protected var adapter: AttachPickerAdapter<T, VH>? = null
        private set
    private var layoutManager: LinearLayoutManager? = null
    private var counterContainer: ViewGroup? = null
    private var counterView: AttachCounterView? = null

    /**
     * allowedCount caps the selection size in toggleSelection; maxCount only picks the limit toast
     * text and its argument. Both default to 10.
     */
    private var allowedCount: Int = 0
    protected var maxCount: Int = 10
        private set
    protected var multiSelect: Boolean = false
        private set

    /**
     * This cast requires the host activity to implement AttachResulter whenever a single-select
     * click happens.
     */
    protected val attachResulter: AttachResulter
        get() = activity as AttachResulter

    /**
     * hasMore is true when the page is smaller than the total: 50 items of 120 gives true, and 120
     * of 120 gives false.
     */
    protected val vkListToVkPaginationListMapper: (VKList<T>) -> VkPaginationList<T> by lazy {
        { list: VKList<T> -> VkPaginationList(list, list.total, list.size < list.total) }
    }

    /**
     * Submit and the delayed change both apply the query. The immediate change applies it only
     * when the field is cleared, so erasing the text brings the user list back at once, while
     * typing waits for the delayed callback.
     */
    private val searchCallbacks = object : SearchViewWrapper.SearchListener {

        override fun onQuerySubmitted(query: String?) {
            setSearchQuery(query ?: "")
        }

        override fun onQueryTextChanged(query: String?) {
            if (query.isNullOrEmpty()) {
                setSearchQuery("")
            }
        }

        override fun onQueryChangedDelayed(query: String?) {
            setSearchQuery(query ?: "")
        }
    }

    /**
     * A non-blank value means search mode: user pages are dropped on arrival and multi-select taps
     * are ignored.
     */
    protected var searchQuery = ""
        private set

    /**
     * The cached user items let the user helper reload without calling loadUserPage, for example
     * when leaving search.
     */
    protected var localItemsTotalCount = 0
        private set
    private val localItems = ArrayList<T>()

    /**
     * Holds the latest search subscription so the next search load can dispose it and stale
     * results are never appended.
     */
    private var pendingRequest: Disposable? = null
    protected var userPagination: PaginationHelper? = null
        private set
    private var searchPagination: PaginationHelper? = null

    private val userItemsProvider by lazy {
        object : PaginationHelper.PaginationHelperCallbacks<VkPaginationList<T>> {
            override fun loadNext(offset: Int, helper: PaginationHelper?) = loadUserPage(offset, helper)
            /**
             * A reload with a non-empty cache returns it as a single page, with hasMore computed
             * the same way as in the mapper.
             */
            override fun reload(helper: PaginationHelper?, reset: Boolean) = if (localItems.isEmpty()) {
                loadNext(0, helper)
            } else {
                Observable.just(VkPaginationList(localItems, localItemsTotalCount, localItems.size < localItemsTotalCount))
            }

            /**
             * Paging trace with offset 0, 50 items and a total of 120: nextCount is 50 < 120, so
             * the next offset becomes the adapter count of 50. The page at offset 50 reaches 100 <
             * 120. A last page of 20 reaches 120, which is not below 120, so setHasMore(false).
             */
            override fun onNewData(paginatedList: Observable<VkPaginationList<T>>?, isReload: Boolean, helper: PaginationHelper?) {
                paginatedList?.subscribe(Consumer {
                    firstPageLoaded = true
                    setSearchVisible(true)

                    // Pages that arrive while a query is active still mark the first page as
                    // loaded and show search, but they are not added to the search rows.
                    if (TextUtils.getTrimmedLength(searchQuery) > 0) return@Consumer

                    val nextCount = it.items.size + (helper?.offset ?: 0)
                    val hasNext = nextCount < it.total
                    helper?.setTotalCount(it.total)

                    // Cached local items are only replaced when this is not a follow-up page
                    val fromCache = isReload && localItems.isNotEmpty()
                    // Any delivery that is not a cached reload overwrites localItems with just
                    // this page's items and the total, follow-up pages included.
                    if (!fromCache) {
                        setLocalItems(it.items, it.total)
                    }
                    // A reload, fresh or from the cache, replaces the rows; follow-up pages are
                    // appended.
                    if (isReload) {
                        adapter?.setItems(it.items)
                    } else {
                        adapter?.appendItems(it.items)
                    }
                    helper?.apply {
                        // The next offset comes from the rows the adapter actually holds, not from
                        // offset plus page size.
                        if (hasNext) setNextOffset(adapter?.itemCount ?: 0) else setHasMore(false)
                    }
                }, RxUtil.errorConsumer())?.let { addDisposable(it) }
            }
        }
    }

    private val searchItemsProvider by lazy {
        object : PaginationHelper.PaginationHelperCallbacks<VkPaginationList<T>> {
            override fun loadNext(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<T>>? {
                // Drop the previous search request before starting a new one
                pendingRequest?.let { if (!it.isDisposed) it.dispose() }
                return loadSearchPage(offset, helper)
            }

            override fun reload(helper: PaginationHelper?, reset: Boolean) = loadNext(0, helper)

            /**
             * Results are always appended, even on reload. setSearchQuery clears the adapter
             * before reloading, so the first search page lands in an empty list. Search on the
             * adapter is switched back on after setSearchQuery turned it off.
             */
            override fun onNewData(paginatedList: Observable<VkPaginationList<T>>?, isReload: Boolean, helper: PaginationHelper?) {
                pendingRequest = paginatedList?.subscribe(Consumer {
                    adapter?.appendItems(it.items)
                    adapter?.setSearchEnabled(isSearchEnabled)
                    helper?.setTotalCount(it.total)
                }, RxUtil.errorConsumer())

                pendingRequest?.let { addDisposable(it) }
            }
        }
    }

    /**
     * Passed to the adapter after each search page arrives.
     */
    protected open val isSearchEnabled: Boolean
        get() = true

    /**
     * Must return the page of user items starting at offset; pages are requested with a page size
     * of 50.
     */
    protected abstract fun loadUserPage(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<T>>

    /**
     * Must return the page of search results for searchQuery starting at offset.
     */
    protected abstract fun loadSearchPage(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<T>>

    /**
     * In multi-select mode the row is redrawn only when toggleSelection reports a change. In
     * single-select mode the tapped item is returned at once through attachResulter.
     */
    override fun onItemClick(item: T, position: Int) {
        if (multiSelect) {
            // Items cannot be picked while search results are shown.
            if (TextUtils.getTrimmedLength(searchQuery) == 0 && toggleSelection(item)) {
                adapter?.notifyItemChanged(position)
            }
        } else {
            val result = Intent().putExtra(singleSelectionKey, item)
            attachResulter.finishWithResult(result)
        }
    }

    /**
     * Records whether the host is AttachActivity, which changes how the counter and app bar behave
     * in later callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttachActivity = context is AttachActivity
    }

    /**
     * Both selection callbacks just refresh the counter with the new selection size.
     */
    override fun onItemDeselected(item: T) {
        updateSelectionCounter(selection.size())
    }

    override fun onItemSelected(item: T) {
        updateSelectionCounter(selection.size())
    }

    protected fun setSearchResultListener(listener: SearchViewWrapper.SearchResultListener) {
        searchWrapper?.setResultListener(listener)
    }

    /**
     * The early return stops repeated callbacks with the same text, such as submit after the
     * delayed change, from clearing and reloading the list.
     */
    private fun setSearchQuery(query: String) {
        if (searchQuery == query) return

        searchQuery = query

        adapter?.apply {
            clear()
            setTotalCount(0)
            setSearchEnabled(false)
        }

        // A query of only whitespace counts as empty: "  " shows the user list.
        val isQueryEmpty = TextUtils.isEmpty(query) || TextUtils.getTrimmedLength(query) == 0

        // Selection toggles are offered only with an empty query and when isSelectionAllowed
        // holds.
        adapter?.setSelectionAllowed(isQueryEmpty && isSelectionAllowed)

        val currentVisibleItem = layoutManager?.findFirstVisibleItemPosition() ?: 0
        // When the first visible row is past 50, the list first jumps to row 30 so the smooth
        // scroll to the top covers at most 30 rows.
        if (currentVisibleItem > 50) {
            paginatedView?.recyclerView?.scrollToPosition(30)
        }

        paginatedView?.recyclerView?.smoothScrollToPosition(0)

        // Before onViewCreated or after onDestroyView the query is stored, but nothing is loaded.
        val searchPagination = searchPagination ?: return
        val userPagination = userPagination ?: return
        // Leaving search resets the search helper with no more pages and rebinds the user helper,
        // whose reload path serves the cached localItems when present. Entering search resets the
        // user helper, binds the search helper and reloads it explicitly, because it was built
        // with reload-on-bind off.
        if (isQueryEmpty) {
            searchPagination.reset()
            searchPagination.setHasMore(false)

            userPagination.setHasMore(true)
            userPagination.bindTo(paginatedView!!)
        } else {
            userPagination.reset()
            searchPagination.bindTo(paginatedView!!)
            searchPagination.setHasMore(true)
            searchPagination.reload()
        }
    }

    /**
     * The counter bar shows only with a non-empty selection and outside AttachActivity. Inside
     * AttachActivity the count is broadcast as action "count" with a "count" extra. Otherwise the
     * list's bottom margin equals the counter height while the bar is visible, so the last rows
     * are not covered.
     */
    private fun updateSelectionCounter(numSelected: Int) {
        counterView?.setCount(numSelected)

        counterContainer?.apply {
            val isVisible = selection.size() > 0 && !isAttachActivity
            setVisible(isVisible)
        }

        if (isAttachActivity) {
            val context = activity ?: return
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("count").putExtra("count", numSelected))
        } else {
            val params = paginatedView?.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = if (counterContainer?.isVisible() == true) AppContextHolder.context.getDimenPixelSize(R.dimen.attach_picker_counter_height) else 0
            paginatedView?.requestLayout()
        }
    }

    /**
     * A missing "single" argument means multi-select, and both limits default to 10.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        allowedCount = arguments?.getInt("allowedCount", 10) ?: 10
        maxCount = arguments?.getInt("maxCount", 10) ?: 10
        multiSelect = !(arguments?.getBoolean("single", false) ?: false)

        savedInstanceState?.let {
            if (it.containsKey("selection")) {
                val selectionArray = it.getParcelableArrayList<T>("selection")
                selectionArray?.forEach {
                    selection.add(it)
                }
            }
        }

        // The listener is attached after the saved items are restored, so restoring fires no
        // counter updates before views exist.
        selection.setListener(this)

        // The adapter and selection are created here rather than with the view, so they survive
        // view recreation.
        adapter = AttachPickerAdapter(this, selection)
        adapter?.setSelectionAllowed(isSelectionAllowed)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutRes, container, false).apply {
            appBarLayout = findViewById(R.id.appbar)
            toolbar = findViewById(R.id.toolbar)
        }
    }

    /**
     * The search wrapper is created before the menu is built by hand, because onCreateOptionsMenu
     * relies on it. paginatedView must exist before both helpers are built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        searchWrapper = SearchViewWrapper(activity, searchCallbacks)
        val menu = toolbar?.menu!!
        val inflater = activity?.menuInflater!!
        onCreateOptionsMenu(menu, inflater)

        counterContainer = view.findViewById(R.id.confirm)
        counterView = view.findViewById(R.id.count)
        counterView?.setOnClickListener(this)

        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.setSupportActionBar(toolbar)

        if ((arguments?.getBoolean("closeBtn", true) ?: true) && appCompatActivity != null) {
            applyCloseButtonStyle(appCompatActivity)
        }

        appBarLayout?.let {
            it.setVisible(!isAttachActivity)
        }

        layoutManager = LinearLayoutManager(activity)

        paginatedView = view.findViewById<RecyclerPaginatedView>(R.id.list)?.apply {
            setAdapter(this@BaseAttachPickerFragment.adapter)
            recyclerView.layoutManager = this@BaseAttachPickerFragment.layoutManager

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Scrolling down hides the keyboard; scrolling up leaves it as it is.
                    if (dy > 0) {
                        searchWrapper?.hideKeyboard()
                    }
                }
            })
        }

        paginatedView?.setOnClickListener(null)

        // The search helper is reset right after building and does not reload on bind, so it loads
        // nothing until a query is entered.
        searchPagination = PaginationHelper.createWithOffset(searchItemsProvider).run {
            setPageSize(50)
            setLoadingOffset(5)
            setReloadOnBind(false)
            PaginationHelperExt.build(this, paginatedView!!).also { it.reset() }
        }

        userPagination = PaginationHelper.createWithOffset(userItemsProvider).run {
            setPageSize(50)
            setLoadingOffset(5)
            PaginationHelperExt.build(this, paginatedView!!)
        }

        paginatedView?.showLoading()

        // The light status bar style is used only with a light theme and outside AttachActivity.
        FragmentExt.setupStatusBar(this, view, !VKThemeHelper.isDarkTheme() && !isAttachActivity)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // onCreate restores the selection from the "selection" key.
        outState.putParcelableArrayList("selection", selection.toArrayList())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Recognized voice text fills the search field and is applied immediately, without waiting
        // for the delayed change callback.
        val query = VoiceUtils.getRecognizedText(requestCode, resultCode, data)
        if (!query.isNullOrEmpty()) {
            searchWrapper?.setQuery(query)
            setSearchQuery(query)
        }
    }

    /**
     * Requires the host activity to be an AppCompatActivity.
     */
    protected fun setTitleRes(@StringRes titleRes: Int) {
        (activity as AppCompatActivity).setTitle(titleRes)
    }

    protected fun setSearchVisible(isVisible: Boolean) {
        searchWrapper?.setVisible(isVisible)
    }

    /**
     * Connects the toolbar before handing the app bar to a host that places it in its own
     * container.
     */
    override fun getToolbarContainer(context: Context): ViewGroup? {
        toolbar?.let { ToolbarExt.connectToToolbar(it) }
        return appBarLayout
    }

    /**
     * The helpers are reset before the references are cleared. The adapter and selection are kept
     * for the next view.
     */
    override fun onDestroyView() {
        searchPagination?.reset()
        searchPagination = null

        userPagination?.reset()
        userPagination = null

        paginatedView = null
        searchWrapper = null
        toolbar = null

        appBarLayout = null
        counterContainer = null
        counterView = null

        super.onDestroyView()
    }

    /**
     * Subclasses can seed the cache here; the next user reload then serves these items, with
     * hasMore computed as size < totalCount.
     */
    protected fun setLocalItems(items: List<T>, totalCount: Int) {
        localItems.clear()
        localItems.addAll(items)
        localItemsTotalCount = totalCount
    }

    protected fun refreshItem(item: T) {
        // Matches by equality and refreshes only the first equal row.
        val position = adapter?.items()?.indexOfFirst { it == item } ?: return
        adapter?.notifyItemChanged(position)
    }

    /**
     * The passed menu is ignored: the toolbar's own menu is cleared and refilled by the search
     * wrapper.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        toolbar?.menu?.clear()
        searchWrapper?.onCreateOptionsMenu(toolbar?.menu, inflater)
        searchWrapper?.setVisible(firstPageLoaded)
    }

    /**
     * Only a click on the counter view submits the selection.
     */
    override fun onClick(v: View?) {
        //is triggered onClick for counter
        if (v?.id == R.id.count) {
            finishWithSelection()
        }
    }

    /**
     * owner_id and post_id are copied from the launching intent only when non-zero, since zero is
     * read as absent.
     */
    fun finishWithSelection() {
        val intent = Intent()
                .putExtras(getSelectionBundle(selectionBundleKey))
        activity?.intent?.run {
            getIntExtra("owner_id", 0).takeIf { it != 0 }?.let {
                intent.putExtra("owner_id", it)
            }
            getIntExtra("post_id", 0).takeIf { it != 0 }?.let {
                intent.putExtra("post_id", it)
            }
        }
        setResult(Activity.RESULT_OK, intent)
    }

    private fun getSelectionBundle(key: String): Bundle {
        return selection.toBundle(key)
    }

    protected fun scrollToTop() {
        paginatedView?.recyclerView?.scrollToPosition(0)
    }

    /**
     * The adapter is notified at once unless the RecyclerView is computing layout. In that case,
     * while the fragment is resumed, the runnable reposts itself after 200 ms, removing any
     * pending copy first so at most one is queued. When the fragment is not resumed, the update is
     * dropped.
     */
    private val updateRecyclerViewRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                val recyclerView = paginatedView?.recyclerView ?: return
                when {
                    !recyclerView.isComputingLayout -> recyclerView.adapter?.notifyDataSetChanged()
                    isResumed -> {
                        // Retry later while the list is still laying out
                        ViewUtils.removeCallbacks(this)
                        ViewUtils.postDelayed(this, 200L)
                    }
                }
            }
        }
    }

    /**
     * Runs synchronously the first time; only the retry is posted.
     */
    protected fun scheduleRecyclerUpdate() {
        updateRecyclerViewRunnable.run()
    }

    fun refreshSelectionCounter() {
        // Skipped unless resumed, so the counter views and list margins are touched only while
        // they are live.
        if (!isResumed) return
        updateSelectionCounter(selection.size())
    }

    protected fun setListVisible(visible: Boolean) {
        paginatedView?.let { it.setVisible(visible) }
    }

    protected fun getCurrentUserId(): Int {
        return currentUserId
    }

    /**
     * Returns true only when the selection changed. With allowedCount 3 and 3 items selected, 3 +
     * 1 > 3, so a limit toast naming maxCount is shown and false is returned. Removal is never
     * limited.
     */
    protected fun toggleSelection(item: T): Boolean {
        if (selection.contains(item)) {
            selection.remove(item)
        } else if (selection.size() + 1 > allowedCount) {
            val resId = if (maxCount == 1) R.string.attach_single_choice_limit else R.string.attach_limit
            ToastUtils.showToast(resId, maxCount)
            return false
        } else {
            selection.add(item)
        }
        return true
    }

    /**
     * Writes the argument keys that onCreate and onViewCreated read; "single" is not set by this
     * builder.
     */
    open class Builder(fragmentClass: Class<out BaseAttachPickerFragment<*, *>>) : Navigator(fragmentClass) {

        fun withAllowedCount(count: Int): Builder {
            args.putInt("allowedCount", count)
            return this
        }

        fun withMaxCount(count: Int): Builder {
            args.putInt("maxCount", count)
            return this
        }

        fun withoutCloseButton(): Builder {
            args.putBoolean("closeBtn", false)
            return this
        }
    }

    /**
     * Inflates the checkbox overlay into the given group when constructed. bind tints the group
     * with the accent color when the item is selected and transparent otherwise, shows or hides
     * the overlay, and reports the state to onCheckedChanged. A null selection means never
     * selected, and a null item is ignored.
     */
    class SelectionItemView<T : Serializer.StreamParcelable>(private val rootViewGroup: ViewGroup, private val selection: StreamParcelableSelection<T>?) {

        private val rootView = LayoutInflater.from(rootViewGroup.context)
                .inflate(R.layout.attach_picker_photo_item_checkbox, rootViewGroup, false)

        private var onCheckedChanged: ((Boolean) -> Unit)? = null

        init {
            rootViewGroup.addView(rootView)
        }

        fun bind(photo: T?) {
            if (photo == null) return

            val isSelected = selection?.contains(photo) ?: false

            rootViewGroup.setBackgroundColor(if (isSelected) VKThemeHelper.resolveColor(R.attr.accent) else backgroundColor)
            rootView.setVisible(isSelected)

            onCheckedChanged?.invoke(isSelected)
        }

        fun setOnCheckedChanged(listener: ((Boolean) -> Unit)?) {
            onCheckedChanged = listener
        }

        private companion object {
            /**
             * Resolved once from the application context and shared by every instance.
             */
            private val backgroundColor: Int = AppContextHolder.context.getColorCompat(android.R.color.transparent)
        }
    }

    companion object {

        /**
         * Tints the back icon with the text_primary color; does nothing when there is no action
         * bar or the drawable cannot be loaded.
         */
        fun applyCloseButtonStyle(activity: AppCompatActivity) {
            val actionBar = activity.supportActionBar
            if (actionBar != null) {
                val closeIcon = activity.getDrawableCompat(R.drawable.ic_back_24)
                if (closeIcon != null) {
                    closeIcon.setColorFilter(VKThemeHelper.resolveColor(R.attr.text_primary), PorterDuff.Mode.SRC_IN)
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(closeIcon)
                }
            }
        }
    }
}
