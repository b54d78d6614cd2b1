package com.vk.attachpicker

import android.content.Intent
import android.net.Uri
import com.vk.mediastore.system.MediaStoreEntry
import java.io.File

/**
 * The picker's result for one picture: its uri under [EXTRA_URI].
 */
object SelectionContext {

    const val EXTRA_URI = "uri"

    /**
     * The entry's own uri goes into the result.
     */
    @JvmStatic
    fun resultFromEntry(entry: MediaStoreEntry): Intent = Intent().putExtra(EXTRA_URI, entry.uri)

    @JvmStatic
    fun resultFromFile(file: File): Intent = Intent().putExtra(EXTRA_URI, Uri.fromFile(file))
}
