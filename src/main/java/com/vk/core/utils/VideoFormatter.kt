package com.vk.core.utils

import android.content.Context
import android.widget.TextView
import androidx.annotation.AttrRes
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import java.util.Calendar

/**
 * The texts of a video's row.
 */
object VideoFormatter {
    @JvmStatic
    fun formatMusicTitle(context: Context, video: MusicVideoFile, @AttrRes colorAttr: Int): CharSequence = video.title

    /** The performer, in [colorAttr]. */
    @JvmStatic
    fun formatMusicSubtitle(context: Context, video: MusicVideoFile, @AttrRes colorAttr: Int): CharSequence =
        SpannableUtils.colorize(video.artist.orEmpty(), colorAttr)

    /** The year the video came out. */
    @JvmStatic
    fun formatMusicInfo(video: MusicVideoFile): CharSequence =
        Calendar.getInstance().apply { timeInMillis = video.date * 1000L }.get(Calendar.YEAR).toString()

    /** Marks a live broadcast's title with a dot in [colorAttr]. */
    @JvmStatic
    fun setTitleIcons(title: TextView, video: VideoFile, @AttrRes colorAttr: Int) {
        // A platform drawable recoloured to colorAttr; a video that is not live gets null.
        val icon = if (video.isLive()) VKThemeHelper.getRecoloredDrawable(android.R.drawable.presence_video_online, colorAttr) else null
        // The end slot follows the title in RTL too; null clears an icon left over from a reused
        // row.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
    }
}
