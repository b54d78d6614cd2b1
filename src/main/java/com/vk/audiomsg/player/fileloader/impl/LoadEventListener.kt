package com.vk.audiomsg.player.fileloader.impl

import android.net.Uri
import com.vk.audio.AudioMsgLoader
import java.io.File

/**
 * Told of each finished or failed download of [DefaultFileLoader].
 */
interface LoadEventListener {
    fun onLoadSuccess(uri: Uri, file: File, result: AudioMsgLoader.Result)
    /**
     * Gets a failed download and its cause; no file is passed then.
     */
    fun onLoadError(uri: Uri, error: Throwable)
}
