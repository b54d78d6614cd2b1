package com.vk.bridges

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.dto.photo.Photo
import com.vk.imageloader.view.VKImageView

/**
 * Shows images full screen over the current screen, one page per item.
 */
interface ImageViewer {

    /** Says where the images come from and hears when the viewer closes. */
    interface ViewerListener {
        /** The image of an item that is not a [Photo], for a screen of [width] x [height]. */
        fun getImageUrl(width: Int, height: Int): String? = null

        fun getViewForPosition(i: Int): View? = null

        fun getContainerRect(): Rect? = null

        fun onDismiss() {}
    }

    /** A viewer on screen. */
    interface ActiveViewer<T> {
        fun dismiss()
    }

    fun <T> open(position: Int, items: List<T>, context: Context, listener: ViewerListener): ActiveViewer<T>
}

/**
 * Gives screens the app's image viewer.
 */
object ImageViewerProvider {

    /**
     * Screens read this on each get(), so a replacement applies to viewers opened after it.
     */
    var viewer: ImageViewer = FullScreenImageViewer()

    fun get() = viewer
}

/**
 * A plain viewer: a full-screen dialog paging through the items' images.
 */
class FullScreenImageViewer : ImageViewer {

    override fun <T> open(position: Int, items: List<T>, context: Context, listener: ImageViewer.ViewerListener): ImageViewer.ActiveViewer<T> {
        val metrics = context.resources.displayMetrics
        val urls = items.map {
            // Photos pick their image by screen width. Other items ask the listener with the
            // screen size only, not the item.
            if (it is Photo) it.getImageByWidth(metrics.widthPixels).url else listener.getImageUrl(metrics.widthPixels, metrics.heightPixels)
        }
        val pager = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = ImagesAdapter(urls)
            // The snap helper stops on one page per fling, so each item fills the screen.
            PagerSnapHelper().attachToRecyclerView(this)
            scrollToPosition(position)
        }
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(pager)
        // onDismiss runs however the dialog closes, by back or by dismiss() on the returned
        // viewer.
        dialog.setOnDismissListener { listener.onDismiss() }
        dialog.show()
        return object : ImageViewer.ActiveViewer<T> {
            override fun dismiss() = dialog.dismiss()
        }
    }

    private class ImagesAdapter(private val urls: List<String?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = urls.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = VKImageView(parent.context).apply {
                // The -1 values are MATCH_PARENT, so each page fills the pager.
                layoutParams = RecyclerView.LayoutParams(-1, -1)
                // FIT_CENTER keeps the whole image visible, scaled to fit.
                setActualScaleType(ScalingUtils.ScaleType.FIT_CENTER)
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as VKImageView).load(urls[position])
        }
    }
}
