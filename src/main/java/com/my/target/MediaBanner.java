package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

/**
 * A banner that plays a media file, with its duration and an optional preview image.
 */
public final class MediaBanner<T> extends AdBanner {
    /**
     * T is the media kind, such as VideoData for instream ads.
     */
    @Nullable
    private T mediaData;
    @Nullable
    private ImageData preview;
    @Nullable
    private ImageData image;
    /**
     * In seconds. MediaSection.prepare drops banners whose duration is 0 or less.
     */
    private float duration;

    private MediaBanner() {
    }

    @NonNull
    public static <T> MediaBanner<T> newBanner() {
        return new MediaBanner<>();
    }

    @Nullable
    public T getMediaData() {
        return mediaData;
    }

    public void setMediaData(@Nullable T mediaData) {
        this.mediaData = mediaData;
    }

    @Nullable
    public ImageData getPreview() {
        return preview;
    }

    public void setPreview(@Nullable ImageData preview) {
        this.preview = preview;
    }

    /** The companion image shown beside or after the media. */
    @Nullable
    public ImageData getImage() {
        return image;
    }

    public void setImage(@Nullable ImageData image) {
        this.image = image;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
