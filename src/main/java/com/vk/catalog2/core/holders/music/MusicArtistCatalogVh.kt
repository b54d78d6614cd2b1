/*
 * Builds the music artist page from a header placed above a state switcher, which wraps a view
 * pager, and passes lifecycle, state, theme and configuration calls on to those parts. On tablets
 * the toolbar alone is the header; on phones a phone header wraps both the artist info and the
 * toolbar. A catalog presenter attaches once the view is created and feeds blocks into bind.
 * Errors go to an artist-specific error view whose retry reloads through that same presenter.
 */
package com.vk.catalog2.core.holders.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.bridges.SharingBridge
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockCatalog
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.blocks.UIBlockMusicArtist
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.OnConfigurationChangeListener
import com.vk.catalog2.core.holders.containers.SwitchCatalogErrorState
import com.vk.catalog2.core.holders.containers.SwitchCatalogLoadingState
import com.vk.catalog2.core.holders.containers.SwitchCatalogState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh
import com.vk.catalog2.core.holders.containers.ViewPagerVh
import com.vk.catalog2.core.holders.music.artist.ArtistInfoVh
import com.vk.catalog2.core.holders.music.artist.MusicArtistErrorStateVh
import com.vk.catalog2.core.holders.music.artist.MusicArtistPhoneHeaderVh
import com.vk.catalog2.core.holders.music.artist.MusicArtistToolbarVh
import com.vk.catalog2.core.presenters.CatalogCatalogPresenter
import com.vk.core.ui.themes.Themable
import com.vk.music.model.MusicArtistModelImpl

class MusicArtistCatalogVh(
    configuration: CatalogConfiguration,
    params: CatalogEntryPointParams,
    bridge: SharingBridge
) : CatalogVh,
        CatalogScrollableViewHolder,
        OnConfigurationChangeListener,
        CatalogStatesViewHolder,
        Themable {

    private val artistInfoVh = ArtistInfoVh(params.playerModel(), MusicArtistModelImpl())
    private val toolbarVh = MusicArtistToolbarVh(params.onClickListener, bridge, params.isTablet())
    /**
     * On tablets the toolbar itself is the header. On phones the header receives both artistInfoVh
     * and toolbarVh, so both must be built before this line.
     */
    private val headerVh: CatalogViewHolder = if (params.isTablet()) {
        toolbarVh
    } else {
        MusicArtistPhoneHeaderVh(artistInfoVh, toolbarVh)
    }
    private val pagerVh = ViewPagerVh(configuration, params)

    private val presenter: CatalogCatalogPresenter = CatalogCatalogPresenter(configuration, params.eventsBus(), null)

    /**
     * Retry asks the presenter to request the catalog again.
     */
    private val errorVh = MusicArtistErrorStateVh(this, { presenter.reload() })
    private val switchVh: CatalogStatesViewHolder =
            SwitchCatalogVh(pagerVh, errorVh = errorVh, layoutId = R.layout.catalog_frame_layout_with_scrolling)

    override fun scrollToTop() {
        pagerVh.scrollToTop()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
                R.layout.catalog_artist_page,
                container,
                false
        ) as ViewGroup
        // The header goes in at index 0 and the switcher at index 1, so the header comes before
        // the content in the inflated layout.
        rootView.addView(headerVh.createView(inflater, rootView, savedInstanceState), 0)
        rootView.addView(switchVh.createView(inflater, rootView, savedInstanceState), 1)
        // The page starts in the loading state until the presenter delivers blocks or an error.
        switchVh.setState(SwitchCatalogLoadingState)
        // Attaching is posted, so it runs only after createView has returned the root view.
        rootView.post { presenter.attach(this) }
        return rootView
    }

    override fun release() {
        switchVh.release()
        presenter.release()
    }

    override fun bind(block: UIBlock) {
        // Any block that is not a UIBlockCatalog is ignored entirely.
        if (block !is UIBlockCatalog) return

        // If the first child is not a list, or that list's first block is not an artist block, the
        // header keeps its previous binding and only the switcher is updated.
        val artistBlock = findArtistBlock(block)
        if (artistBlock != null) {
            headerVh.bind(artistBlock)
        }
        switchVh.bind(block)
    }

    override fun setState(state: SwitchCatalogState) {
        switchVh.setState(state)
    }

    override fun showError(e: Throwable) {
        setState(SwitchCatalogErrorState(e))
    }

    override fun showMessage(message: String) {
        switchVh.showMessage(message)
    }

    override fun getState(): SwitchCatalogState = switchVh.getState()

    override fun onConfigurationChanged() {
        // Only the pager's current list is updated. The safe calls skip the update when there is
        // no current list or no tablet helper.
        pagerVh.currentList()?.tabletUiHelper()?.update()
    }

    /**
     * The header is themed only if it implements Themable. Nothing else on the page is themed
     * here.
     */
    override fun applyTheme() {
        (headerVh as? Themable)?.applyTheme()
    }

    /**
     * Only the phone header gets onResume, so on tablets this method does nothing.
     */
    fun onResume() {
        (headerVh as? MusicArtistPhoneHeaderVh)?.onResume()
    }

    private fun findArtistBlock(block: UIBlockCatalog): UIBlockMusicArtist? {
        // For children [list[artist, …], …] the result is the artist block. With no children, an
        // empty list, or a first block of another type, it returns null.
        return findBlockList(block)?.blocks()?.firstOrNull() as? UIBlockMusicArtist
    }

    private fun findBlockList(block: UIBlockCatalog): UIBlockList? {
        return block.children().firstOrNull() as? UIBlockList
    }
}
