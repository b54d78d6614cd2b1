/*
 * Binds a video block into a compact list row showing a preview thumbnail, a duration label, a
 * title, two subtitle lines and a menu button. createView must run before bind, because it
 * inflates the layout and fills the lateinit view fields that bind reads. bind casts the block and
 * hands the preview and restriction handling to bindImage. It then fills the text one way for
 * MusicVideoFile and another way for other videos, and styles the duration label last.
 */
package com.vk.catalog2.core.holders.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.Colors
import com.vk.catalog2.core.Dimens
import com.vk.catalog2.core.Drawables
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.Plurals
import com.vk.catalog2.core.StringResources
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockVideo
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.core.util.TimeUtils
import com.vk.core.util.getDimenPixelSize
import com.vk.core.utils.VideoFormatter
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.imageloader.view.GenericVKImageView
import com.vk.imageloader.view.VKImageView
import com.vk.libvideo.VideoUtils
import com.vk.libvideo.ui.DurationView
import com.vk.libvideo.ui.VideoRestrictionView

class VideoItemListSmallVh : VideoItemVh() {

    private lateinit var itemView: View
    private lateinit var restrictionView: VideoRestrictionView
    private lateinit var preview: VKImageView
    private lateinit var duration: DurationView
    private lateinit var title: TextView
    private lateinit var subtitleViews: TextView
    private lateinit var subtitleDate: TextView
    private lateinit var menu: ImageView

    /**
     * Passes VideoRestrictionView.bindVideo two lambdas. The first shows the preview and duration
     * and loads the real thumbnail. The second clears the preview, hides the duration and sets a
     * placeholder built by createPlaceholder. Both lambdas hide restrictionView.
     */
    private fun bindImage(file: VideoFile) {
        VideoRestrictionView.bindVideo(file, preview, restrictionView, {
            preview.show()
            duration.show()
            restrictionView.hide()

            // preview is cast to GenericVKImageView to reach setPlaceholderImage, which
            // VKImageView is not called with here.
            with(preview as GenericVKImageView) {
                setPlaceholderImage(ContextCompat.getDrawable(itemView.context, Drawables.default_placeholder_6))
            }

            preview.setEmptyImagePlaceholder(
                ContextCompat.getDrawable(itemView.context, Drawables.video_placeholder_64),
                ImageView.ScaleType.FIT_XY
            )

            // The thumbnail is picked to fit the row's content width dimension. When file.image is
            // null, or no match is found, thumb is null and load receives null.
            val thumb = file.image?.getImageByWidth(itemView.resources.getDimensionPixelSize(Dimens.video_catalog_small_content_item_width))?.sourceUrl
            preview.load(thumb)
        }, {
            // Clearing first drops any image loaded earlier into this view, so only the
            // restriction placeholder remains.
            preview.clear()
            duration.hide()
            preview.show()
            restrictionView.hide()

            with(preview as GenericVKImageView) {
                setPlaceholderImage(com.vk.core.view.VideoRestrictionView.createPlaceholder(itemView.context, Screen.dp(6)))
            }
        }, duration = duration)
    }

    /**
     * The layout is inflated with attachToRoot false, so parent only supplies layout params. The
     * menu and the whole row each get their own listener from createClickListener.
     */
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        itemView = inflater.inflate(LayoutResources.catalog_video_small_item, parent, false)
        restrictionView = itemView.findViewById(CatalogIds.video_small_item_restriction)
        title = itemView.findViewById(CatalogIds.title)
        subtitleDate = itemView.findViewById(CatalogIds.subtitle_date)
        subtitleViews = itemView.findViewById(CatalogIds.subtitle_views)
        preview = itemView.findViewById(CatalogIds.preview)
        duration = itemView.findViewById(CatalogIds.duration)
        menu = itemView.findViewById(CatalogIds.menu)

        menu.setOnClickListener(createClickListener(this))
        itemView.setOnClickListener(createClickListener(this))

        setCornerRadius(inflater.context.getDimenPixelSize(Dimens.small_video_corner_radius).toFloat())

        return itemView
    }

    override fun recycle() {
    }

    /**
     * super.bind runs even for blocks that are not UIBlockVideo. For those blocks, bind returns
     * early and the views keep whatever they showed before.
     */
    override fun bind(item: UIBlock) {
        super.bind(item)
        val block = item as? UIBlockVideo ?: return
        val video = block.video
        val resources = title.resources
        val context = title.context

        bindImage(video)

        if (video is MusicVideoFile) {
            title.text = VideoFormatter.formatMusicTitle(context, video, Colors.text_secondary)
            subtitleViews.text = VideoFormatter.formatMusicSubtitle(context, video, Colors.text_secondary)
            subtitleDate.text = VideoFormatter.formatMusicInfo(video)
        } else {
            title.text = video.title
            // Counts that StringUtils treats as large use an abbreviated formatted string. Smaller
            // counts go through the plural resource, with views passed both as the quantity and as
            // the format argument.
            if (StringUtils.isLargeNumber(video.views)) {
                subtitleViews.text = resources.getString(
                    StringResources.video_views_count_formatted,
                    StringUtils.formatLargeNumber(video.views)
                )
            } else {
                subtitleViews.text = resources.getQuantityString(Plurals.video_views, video.views, video.views)
            }
            subtitleDate.text = TimeUtils.formatDate(video.date, resources)
        }

        // Title icons are applied after either branch has set the title text.
        VideoFormatter.setTitleIcons(title, video, Colors.icon_tertiary)
        // Live and upcoming live videos get the live background. All other videos get the ordinary
        // duration label background.
        val durationBg = if (video.isLive() || video.isLiveUpcoming()) {
            Drawables.bg_video_live
        } else {
            Drawables.bg_video_duration_label
        }
        duration.setBackgroundResource(durationBg)
        duration.text = VideoUtils.getDurationText(duration.context, video)
    }
}
