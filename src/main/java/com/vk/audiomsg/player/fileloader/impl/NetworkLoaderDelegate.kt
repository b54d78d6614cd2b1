/*
 * Downloads an Uri into the writer's file. HTTP codes of 400 and above, e.g. 404, become an
 * IOException that names the code and the Uri; lower codes return the result.
 */
package com.vk.audiomsg.player.fileloader.impl

import android.net.Uri
import b.h.j.a.FileWriter
import com.vk.audio.AudioMsgLoader

internal class NetworkLoaderDelegate {

    fun download(uri: Uri, writer: FileWriter): AudioMsgLoader.Result {
        val result = AudioMsgLoader.download(uri.toString(), writer.file)
        if (result.responseHttpCode >= 400) {
            throw java.io.IOException("HTTP ${result.responseHttpCode} for $uri")
        }
        return result
    }
}
