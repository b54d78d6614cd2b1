package com.vtosters.lite.fragments.p2

import com.vk.api.base.Document

/**
 * Told of taps on a document row; a long tap returns whether it was handled.
 */
interface DocumentClickListener {
    fun onDocumentClick(document: Document?)

    /**
     * Return true when the long tap was handled. The document may be null.
     */
    fun onDocumentLongClick(document: Document?): Boolean
}
