/*
 * Holds the entry shown in the zoomable view together with its pixel size, which the caller
 * supplies rather than reading it from the loaded image.
 */
package com.vk.attachpicker.widget

import android.content.Context
import com.vk.imageloader.view.VKZoomableImageView
import com.vk.mediastore.system.MediaStoreEntry

/**
 * The full-screen viewer's zoomable picture of one entry of known size.
 */
class ImageViewerImageView(context: Context) : VKZoomableImageView(context) {

    private var entry: MediaStoreEntry? = null
    private var imageWidth = 0
    private var imageHeight = 0

    fun setEntry(entry: MediaStoreEntry?, width: Int, height: Int) {
        this.entry = entry
        imageWidth = width
        imageHeight = height
        load(entry?.uri?.toString())
    }

    fun getEntry(): MediaStoreEntry? = entry

    fun getImageWidth() = imageWidth

    fun getImageHeight() = imageHeight

    /**
     * The ratio below is meaningful only when this returns true.
     */
    fun hasImage() = entry != null && imageWidth > 0 && imageHeight > 0

    /**
     * With a height of 0, float division gives infinity or NaN rather than throwing.
     */
    fun getImageAspectRatio() = imageWidth / imageHeight.toFloat()
}
