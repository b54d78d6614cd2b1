/*
 * Binds catalog item rows and header rows to their inflated layouts and routes their taps to the
 * screen's click listener. Both holders look up their views in createView and store them in
 * lateinit fields, so bind must come after createView or it throws. Each tap uses the block from
 * the latest bind and does nothing before the first bind. CatalogItemVh maps each supported block
 * type to a title, a subtitle and a picture, while CatalogHeaderVh shows only header blocks.
 */
package com.vk.catalog2.core.holders.items

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockGroup
import com.vk.catalog2.core.blocks.UIBlockHeader
import com.vk.catalog2.core.blocks.UIBlockLink
import com.vk.catalog2.core.blocks.UIBlockProfile
import com.vk.catalog2.core.blocks.UIBlockMusicArtist
import com.vk.catalog2.core.blocks.UIBlockVideo
import com.vk.catalog2.core.blocks.stickers.UIBlockStickerPack
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView

/**
 * A row of any item block: picture, title and subtitle; a tap goes to the screen's click listener.
 */
class CatalogItemVh(private val params: CatalogEntryPointParams) : CatalogViewHolder {

    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var image: VKImageView
    private var block: UIBlock? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResources.catalog_item, container, false)
        title = view.findViewById(CatalogIds.title)
        subtitle = view.findViewById(CatalogIds.subtitle)
        image = view.findViewById(CatalogIds.icon)
        view.setOnClickListener { v -> block?.let { params.onClickListener.onItemClick(v.context, it) } }
        return view
    }

    override fun bind(block: UIBlock) {
        this.block = block
        // Picks the title, subtitle and picture by block type; e.g. a music artist gives its name,
        // no subtitle and its photo URL, and a type not listed shows its blockId with neither
        // subtitle nor picture.
        val (text, sub, photo) = when (block) {
            is UIBlockGroup -> Triple(block.group.name, block.group.description, block.group.photo)
            is UIBlockVideo -> Triple(block.video.title, block.video.ownerName, block.video.image?.getImageByWidth(0)?.url)
            is UIBlockStickerPack -> Triple(block.pack.title, block.pack.priceText, block.pack.photoUrl)
            is UIBlockMusicArtist -> Triple(block.name, null, block.photoUrl)
            is UIBlockProfile -> Triple(block.profile.fullName, null, block.profile.photo)
            is UIBlockLink -> Triple(block.link.title, null, block.link.photo.getImageByWidth(0).url)
            else -> Triple(block.blockId, null, null)
        }
        title.text = text
        subtitle.text = sub
        // A null or empty subtitle hides the view, so rows without one lose their second line.
        subtitle.setVisible(!sub.isNullOrEmpty())
        image.load(photo)
    }
}

/**
 * The title row above a list, with its badge and a "show all" button when the list has more.
 */
class CatalogHeaderVh(private val configuration: CatalogConfiguration, private val params: CatalogEntryPointParams) : CatalogViewHolder {

    private lateinit var title: TextView
    private lateinit var badge: TextView
    private lateinit var showAll: View
    private var header: UIBlockHeader? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResources.catalog_header, container, false)
        title = view.findViewById(CatalogIds.title)
        badge = view.findViewById(CatalogIds.badge)
        showAll = view.findViewById(CatalogIds.show_all)
        showAll.setOnClickListener { v ->
            val header = header ?: return@setOnClickListener
            // The click checks showAllSectionId again and passes it on together with the header's
            // title.
            header.showAllSectionId?.let { params.onClickListener.onShowAll(v.context, configuration, it, header.title) }
        }
        return view
    }

    override fun bind(block: UIBlock) {
        // A block that is not a header is ignored, and the previous header stays bound.
        val header = block as? UIBlockHeader ?: return
        this.header = header
        title.text = header.title
        // A missing badge or badge text gives an empty string, which hides the badge.
        val text = header.badge?.catalogBadge?.text.orEmpty()
        badge.text = text
        badge.setVisible(text.isNotEmpty())
        // The button appears only when the header points to a section to open.
        showAll.setVisible(header.showAllSectionId != null)
    }
}
