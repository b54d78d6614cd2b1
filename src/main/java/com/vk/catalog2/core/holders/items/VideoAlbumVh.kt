/*
 * Shows a video album's title and video count, and routes row taps to the screen's click listener
 * and menu taps to an options sheet. The sheet's callback posts a CatalogRemoveBlocksCommand on
 * the events bus, so that every block of the same album is removed from the screen's lists. bind
 * ignores blocks that are not albums.
 */
package com.vk.catalog2.core.holders.items

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.R
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockVideoAlbum
import com.vk.catalog2.core.events.commands.CatalogRemoveBlocksCommand
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.video.VideoCatalogAlbumBottomSheet

/**
 * A video album row; its menu opens the album's options, and a deleted album leaves every list of
 * the screen.
 */
class VideoAlbumVh(private val params: CatalogEntryPointParams) : CatalogViewHolder {

    private lateinit var title: TextView
    private lateinit var count: TextView
    private var block: UIBlockVideoAlbum? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResources.catalog_video_album_item, container, false)
        title = view.findViewById(CatalogIds.title)
        count = view.findViewById(CatalogIds.subtitle)
        view.findViewById<View>(CatalogIds.menu).setOnClickListener { v ->
            val shown = block ?: return@setOnClickListener
            // shown is the block that was bound at tap time, so the removal still matches that
            // album if the row is rebound later.
            VideoCatalogAlbumBottomSheet.show(v.context, shown.album) {
                params.eventsBus().post(CatalogRemoveBlocksCommand { it is UIBlockVideoAlbum && it.uniqueId == shown.uniqueId })
            }
        }
        view.setOnClickListener { v -> block?.let { params.onClickListener.onItemClick(v.context, it) } }
        return view
    }

    override fun bind(block: UIBlock) {
        val albumBlock = block as? UIBlockVideoAlbum ?: return
        this.block = albumBlock
        title.text = albumBlock.album.title
        // The count selects the plural form and also fills in its number; e.g. 3 picks the form
        // for 3, with "3" in the text.
        count.text = count.resources.getQuantityString(R.plurals.catalog_video_count, albumBlock.album.count, albumBlock.album.count)
    }
}
