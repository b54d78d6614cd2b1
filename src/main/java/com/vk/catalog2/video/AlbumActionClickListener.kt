/*
 * Deletes the given video album through the video bridge whichever dialog button is pressed,
 * passing the album's id and owner id and handing the callback on to the bridge.
 */
package com.vk.catalog2.video

import android.content.Context
import android.content.DialogInterface
import com.vk.bridges.VideoBridge
import com.vk.dto.video.VideoAlbum

internal class AlbumActionClickListener(
    private val album: VideoAlbum,
    options: VideoCatalogAlbumBottomSheet.Options,
    private val context: Context,
    private val callback: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        VideoBridge.instance().deleteAlbum(context, album.id, album.ownerId(), callback)
    }
}
