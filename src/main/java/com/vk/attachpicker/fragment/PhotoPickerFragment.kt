/*
 * Lists the current user's photos a page at a time, or the photos that match the search query,
 * each mapped into a pagination list. Each row is a PhotoHolder showing a small thumbnail, the
 * caption and a pick mark tied to the selection it was handed. A long press opens the photo in a
 * ViewerScreen that grows out of the row's thumbnail.
 */
package com.vk.attachpicker.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.VkPaginationList
import com.vk.api.photos.PhotosGetAll
import com.vk.api.photos.PhotosSearch
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.attachpicker.base.StreamParcelableSelection
import com.vk.core.util.Screen
import com.vk.dto.photo.Photo
import com.vk.attachpicker.screen.BaseViewerScreen
import com.vk.attachpicker.screen.ViewerScreen
import com.vk.attachpicker.widget.LocalImageView
import com.vk.core.util.toActivity
import com.vk.mediastore.system.MediaStoreEntry
import com.vk.lists.PaginationHelper
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.Observable

/**
 * Picks the user's own photos, searchable by caption; a long tap shows one full screen. The result holds them under [KEY_PHOTOS]
 * or, for a single pick, [KEY_PHOTO].
 */
class PhotoPickerFragment : BaseAttachPickerFragment<Photo, PhotoPickerFragment.PhotoHolder>() {

    override val selectionBundleKey = KEY_PHOTOS
    override val singleSelectionKey = KEY_PHOTO
    override val isSelectionAllowed = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleRes(R.string.attach_photos)
    }

    /**
     * Asks for PAGE_SIZE photos starting at offset: offset 100 gives the 101st to the 150th photo.
     */
    override fun loadUserPage(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<Photo>> =
        PhotosGetAll(getCurrentUserId(), offset, PAGE_SIZE).toUiObservable().map(vkListToVkPaginationListMapper)

    /**
     * Sends the same paging as the user list, plus the query text.
     */
    override fun loadSearchPage(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<Photo>> =
        PhotosSearch(searchQuery, getCurrentUserId(), offset, PAGE_SIZE).toUiObservable().map(vkListToVkPaginationListMapper)

    /**
     * The selection arrives untyped and is cast to photos. A null selection stays null, and the
     * holder then shows rows that cannot be picked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createViewHolder(parent: ViewGroup, selection: StreamParcelableSelection<*>?) =
        PhotoHolder(parent, selection as StreamParcelableSelection<Photo>?)

    /** A row with the photo's thumbnail, its caption and the picked mark. */
    class PhotoHolder(parent: ViewGroup, selection: StreamParcelableSelection<Photo>?) :
        RecyclerHolder<Photo>(R.layout.attach_picker_photo_item, parent) {

        private val image: LocalImageView = itemView.findViewById(R.id.photo)
        private val caption: TextView = itemView.findViewById(R.id.caption)
        private val checkbox = SelectionItemView(itemView as ViewGroup, selection)

        init {
            // Only long presses are taken here; plain taps reach the adapter's click listener.
            itemView.setOnLongClickListener { openViewer() }
        }

        /** Shows the photo full screen, growing out of its thumbnail. */
        private fun openViewer(): Boolean {
            // Returning false leaves the long press unconsumed when the row has no photo yet or
            // its context has no activity.
            val photo = item ?: return false
            val activity = context.toActivity() ?: return false
            // Picks the size made for the full screen width. The viewer gets that size's URL and
            // pixel dimensions, and the open animation starts from the row and its thumbnail.
            val size = photo.getImageByWidth(Screen.width())
            val thumb = BaseViewerScreen.ThumbInfo().apply {
                sourceView = itemView
                thumbView = image
                imageView = image
                entry = MediaStoreEntry(Uri.parse(size.url))
                imageWidth = size.width
                imageHeight = size.height
            }
            ViewerScreen(thumb, null).show(activity)
            return true
        }

        override fun onBind(item: Photo?) {
            // Rows load a size about 56dp wide, far smaller than the one the viewer shows.
            image.load(item?.getImageByWidth(Screen.dp(56))?.url)
            caption.text = item?.text
            checkbox.bind(item)
        }
    }

    companion object {
        const val KEY_PHOTOS = "photos"
        const val KEY_PHOTO = "photo"
        private const val PAGE_SIZE = 50
    }
}
