/*
 * Reads the newest images and videos from the external media store into AlbumEntry values, keeping
 * the path, whether the entry is a video and, for videos only, the duration.
 */
package com.vk.mediastore.system

import android.content.Context
import android.provider.MediaStore

/**
 * A photo or video of the device's media store; [duration] is in milliseconds, 0 for photos.
 */
class AlbumEntry(val path: String?, val isVideo: Boolean, val duration: Long) {

    companion object {
        /**
         * Order matters here: the loop reads the path at index 0, the media type at 1 and the
         * duration at 2.
         */
        private val columns = arrayOf(
            MediaStore.MediaColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Video.VideoColumns.DURATION
        )

        /** The newest [limit] photos and videos of the device, newest first. */
        @JvmStatic
        fun loadRecent(context: Context, limit: Int): ArrayList<AlbumEntry> {
            val entries = ArrayList<AlbumEntry>()
            // Bound parameters restrict the query to the image and video media types.
            val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
            val args = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
            // A null cursor leaves the list empty, and use closes the cursor when reading ends;
            // reading stops after limit rows, so a limit of 0 returns an empty list.
            context.contentResolver.query(MediaStore.Files.getContentUri("external"), columns, selection, args,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { cursor ->
                while (entries.size < limit && cursor.moveToNext()) {
                    val isVideo = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    // Photos get duration 0 without reading the duration column.
                    entries += AlbumEntry(cursor.getString(0), isVideo, if (isVideo) cursor.getLong(2) else 0L)
                }
            }
            return entries
        }
    }
}
