package com.vk.media.player.video.view

import android.content.Context
import android.widget.VideoView

/**
 * The platform's video view, as media pages play a local clip.
 */
class SystemVideoView(context: Context) : VideoView(context)
