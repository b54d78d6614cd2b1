/*
 * Shows a show-all catalog block as a full-screen list, rebuilt from a section id and title kept
 * in the fragment arguments. Builder writes those arguments, createBlockFromArgs turns them into a
 * synthetic list block, and createViewHolder gets a ShowAllListVh from the configuration and keeps
 * it in showAllVh. Pause, resume and back presses are passed on to that holder. Because showAllVh
 * is lateinit, createViewHolder must have run before any of those calls. The tablet helper is
 * taken from the root list holder once the view exists, and it is refreshed on configuration
 * changes.
 */
package com.vk.catalog2.core.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogListViewHolder
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.containers.ShowAllListVh
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat

/**
 * This one is used for Show All block, to show it on whole screen
 */
class CatalogShowAllFragment : CatalogServiceFragment(), CatalogOnClickListener {

    /**
     * If there are no arguments, or the tag key is absent, the tag falls back to "UNKNOWN".
     */
    override val catalogTag: String
        get() = arguments?.getString(BaseCatalogFragment.tagArgKey, null) ?: "UNKNOWN"

    /**
     * A missing section or title becomes an empty string, so a block is still built.
     */
    override fun createBlockFromArgs(args: Bundle): UIBlock =
        buildBlock(args.getString(NavigatorKeys.SECTION, ""), args.getString(NavigatorKeys.TITLE, ""))

    private val smallPlayerHelper = SmallPlayerHelper()

    private lateinit var showAllVh: ShowAllListVh
    private var tabletHelper: TabletUiHelper? = null

    override fun createViewHolder(
        context: Context,
        block: UIBlock,
        configuration: CatalogConfiguration,
        params: CatalogEntryPointParams
    ): CatalogViewHolder {
        // The cast throws if the configuration returns another holder type for this data and view
        // type pair.
        return (configuration.createHolder(
            CatalogDataType.DATA_SYNTHETIC_SHOW_ALL,
            CatalogViewType.LIST,
            block,
            params
        ) as ShowAllListVh).also { showAllVh = it }
    }

    override fun onToolbarClick(id: Int, currentBlock: UIBlock) {
        // The toolbar id scrolls to the top, but only when the root holder is scrollable. Every
        // other id closes the fragment.
        if (id == R.id.toolbar) (rootViewHolder() as? CatalogScrollableViewHolder)?.scrollToTop()
        else finish()
    }

    override fun trackScreen(tracker: UiTrackingScreen) {
        // An id of 0 leaves the tracker without an item.
        if (entryPoint().id() != 0)
            tracker.setItem(SchemeStat.EventItem(SchemeStat.EventItem.Type.MUSIC, null, entryPoint().id(), null))
    }

    /**
     * The holder gets the first chance to consume back. The base fragment is asked only when the
     * holder returns false.
     */
    override fun canHandleBack(): Boolean = showAllVh.handleBack() || super.canHandleBack()

    class Builder(
        configuration: CatalogConfiguration,
        section: String,
        title: String,
        catalogTag: String
    ) : Navigator(CatalogShowAllFragment::class.java) {
        // These keys are the ones read back by createBlockFromArgs and catalogTag.
        init {
            args.putString(NavigatorKeys.TITLE, title)
            args.putString(NavigatorKeys.SECTION, section)
            CatalogServiceFragment.putConfiguration(args, configuration)
            args.putString(BaseCatalogFragment.tagArgKey, catalogTag)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabletHelper?.update()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The !! throws if the base class returns no view.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        (rootViewHolder() as? CatalogListViewHolder)?.let { listVh -> tabletHelper = listVh.tabletUiHelper() }
        // With Milkshake enabled the view is returned bare. Otherwise it is wrapped by the small
        // player helper.
        return if (MilkshakeHelper.isEnabled()) view else smallPlayerHelper.wrap(view, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        showAllVh.onPause()
    }

    override fun onResume() {
        super.onResume()
        showAllVh.onResume()
    }

    companion object {

        /**
         * The block starts with an empty item list, and only section and title vary.
         */
        private fun buildBlock(section: String, title: String): UIBlock = UIBlockList(
            section,
            CatalogViewType.LIST,
            CatalogDataType.DATA_SYNTHETIC_SHOW_ALL,
            "",
            0,
            ArrayList(),
            false,
            title,
            emptyList(),
            null,
            null,
            null,
            null
        )
    }
}
