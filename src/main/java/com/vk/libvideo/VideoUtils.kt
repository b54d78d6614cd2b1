package com.vk.libvideo

import android.content.Context
import com.vk.catalog2.core.R
import com.vk.dto.common.VideoFile

/**
 * Texts shown over a video's preview.
 */
object VideoUtils {
    /** "Live" for a broadcast, else the duration as h:mm:ss or m:ss. */
    @JvmStatic
    fun getDurationText(context: Context, video: VideoFile): String {
        // Duration is in seconds: 3725 gives "1:02:05" and 125 gives "2:05". Upcoming broadcasts
        // also read "Live".
        if (video.isLive() || video.isLiveUpcoming()) return context.getString(R.string.video_live)
        val hours = video.duration / 3600
        val minutes = video.duration / 60 % 60
        val seconds = video.duration % 60
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
    }
}
