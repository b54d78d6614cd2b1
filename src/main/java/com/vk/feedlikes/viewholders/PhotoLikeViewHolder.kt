/*
 * Shows one liked photo as a thumbnail in a horizontal strip and opens a full-screen image viewer
 * when tapped. The tap handler passes the adapter's list to the viewer. A lazily created listener
 * maps viewer positions back to the visible children of the parent RecyclerView. Dismissing the
 * viewer clears the stored handle so that another viewer can open.
 */
package com.vk.feedlikes.viewholders

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerProvider
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.photo.Photo
import com.vk.extensions.getViewRect
import com.vk.extensions.onClick
import com.vk.feedlikes.adapters.PhotosLikeAdapter
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

class PhotoLikeViewHolder(group: ViewGroup, val adapter: PhotosLikeAdapter) : RecyclerHolder<Photo>(2131559474, group) {

    private val imageView: VKImageView

    /**
     * Created only on first access, which happens on a tap, not when a holder is bound.
     */
    private val viewerCallbackDelegate = lazy { PhotoViewerHelper() }

    /**
     * Non-null while a viewer opened from this holder is showing; onDismiss resets it.
     */
    private var viewer: ImageViewer.ActiveViewer<*>? = null

    init {
        imageView = itemView.findViewById(R.id.photos_like_image_view)
        imageView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        imageView.setPlaceholderImage(ColorDrawable(VKThemeHelper.resolveColor(R.attr.separator_alpha)))

        imageView.onClick {
            // Only one viewer is opened at a time
            if (viewer == null) {
                val adapterItems = adapter.list
                // Falls back to a one-item list when the bound photo is missing from the adapter's
                // list, so indexOf below finds it at 0.
                var items = if (adapterItems.contains(item)) adapterItems else listOf(item)
                val selectedIndex = items.indexOf(item)
                viewer = ImageViewerProvider.get().open(Math.max(0, selectedIndex), items, itemView.context, viewerCallback)
            }
        }
    }

    override fun onBind(item: Photo?) {
        item?.let {
            // Picks the image version for a 112 dp height and sizes the view to that version's
            // width.
            val size = item.getImageByHeight(Screen.dp(112))
            imageView.layoutParams.width = size.width
            imageView.load(size.sourceUrl)
        }
    }

    private val viewerCallback: PhotoViewerHelper
        get() {
            return viewerCallbackDelegate.value
        }

    inner class PhotoViewerHelper : ImageViewer.ViewerListener {
        override fun getViewForPosition(i: Int): View? {
            val recyclerView = parentView as? RecyclerView
            if (recyclerView != null) {
                for (n in 0 until recyclerView.childCount) {
                    val child = recyclerView.getChildAt(n)
                    val holder = recyclerView.getChildViewHolder(child)
                    if (holder is PhotoLikeViewHolder) {
                        // Returns the visible child whose photo is at position i in its adapter; a
                        // position that is off screen yields null.
                        if (i == holder.adapter.indexOf(holder.item)) {
                            return child;
                        }
                    }
                }
            }

            return null
        }

        override fun getContainerRect(): Rect? {
            parentView?.let {
                return it.getViewRect()
            }
            return null
        }

        override fun onDismiss() {
            viewer = null
        }
    }
}
