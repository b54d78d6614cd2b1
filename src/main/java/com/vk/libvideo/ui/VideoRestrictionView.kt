package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vk.dto.common.VideoFile
import com.vk.imageloader.view.VKImageView

/**
 * Tells why a video can't be watched, in place of its preview.
 */
class VideoRestrictionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    companion object {
        /** Runs [bindPlayable] for a video that can be watched, else shows its restriction and runs [bindRestricted]. */
        fun bindVideo(
            file: VideoFile,
            preview: VKImageView,
            restrictionView: VideoRestrictionView,
            bindPlayable: () -> Unit,
            bindRestricted: () -> Unit,
            duration: DurationView
        ) {
            // A null restriction means the video can be watched. The restriction view is only made
            // visible here, never hidden.
            val restriction = file.restriction
            if (restriction == null) {
                bindPlayable()
            } else {
                // [bindRestricted] runs before the restriction text is set.
                bindRestricted()
                restrictionView.text = restriction
                restrictionView.visibility = VISIBLE
            }
        }
    }
}
