/*
 * Gives the image viewer the document's preview URL and ignores the requested width and height.
 */
package com.vk.documents.list

import com.vk.api.base.Document
import com.vk.bridges.ImageViewer

class DocumentImageViewerListener(private val document: Document) : ImageViewer.ViewerListener {
    override fun getImageUrl(width: Int, height: Int): String? {
        return document.previewUrl
    }
}
