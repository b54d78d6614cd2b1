/*
 * Forwards load results to an optional listener. With a null listener every event is dropped
 * without error.
 */
package com.vk.audiomsg.player.fileloader.impl

import android.net.Uri
import com.vk.audio.AudioMsgLoader
import java.io.File

internal class LoadEventListenerDelegate(private val listener: LoadEventListener?) {

    fun onLoadSuccess(uri: Uri, file: File, result: AudioMsgLoader.Result) {
        listener?.onLoadSuccess(uri, file, result)
    }

    fun onLoadError(uri: Uri, error: Throwable) {
        listener?.onLoadError(uri, error)
    }
}
