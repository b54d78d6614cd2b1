package com.vk.audiomsg.player.i

import android.net.Uri
import java.io.File

/**
 * Loads the file behind an Uri into local storage.
 */
interface FileLoader {
    /**
     * Returns the local file that holds what uri points to.
     */
    fun load(uri: Uri): File
}
