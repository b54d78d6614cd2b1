/*
 * Base class for video rows: it keeps the bound video block and, on click, opens the video's page
 * through LinksBridgeProvider, using the video's owner id and id. Subclasses read cornerRadius and
 * override recycle, which unbind calls.
 */
package com.vk.catalog2.core.holders.video

import android.net.Uri
import android.view.View
import com.vk.bridges.LinksBridgeProvider
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockVideo
import com.vk.catalog2.core.holders.common.CatalogViewHolder

/**
 * A video's row: a tap on it opens the video's page.
 */
abstract class VideoItemVh : CatalogViewHolder, View.OnClickListener {

    private var block: UIBlockVideo? = null

    /** The corner radius of the row's preview, in pixels. */
    protected var cornerRadius = 0f
        private set

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
    }

    fun createClickListener(listener: View.OnClickListener): View.OnClickListener = View.OnClickListener { v -> listener.onClick(v) }

    open fun recycle() {
    }

    override fun unbind() = recycle()

    override fun bind(item: UIBlock) {
        // A block that is not a video clears the stored block, so later clicks do nothing.
        block = item as? UIBlockVideo
    }

    override fun onClick(v: View) {
        val video = block?.video ?: return
        LinksBridgeProvider.get().openUri(v.context, Uri.parse("https://vk.com/video${video.ownerId}_${video.id}"))
    }
}
