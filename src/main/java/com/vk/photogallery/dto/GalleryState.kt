package com.vk.photogallery.dto

import android.net.Uri

/** What the user has chosen on the gallery screen. */
abstract class GalleryState

/** One photo of the gallery. */
class GalleryOption(val path: Uri)

/** Photos chosen in the gallery, in the order chosen; [current] is the one tapped last. */
class MultiImageSelectState(val selected: List<GalleryOption>, private val current: Int = selected.lastIndex) : GalleryState() {
    fun getCurrentOption(): GalleryOption = selected[current]
}
