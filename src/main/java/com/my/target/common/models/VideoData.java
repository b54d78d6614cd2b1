package com.my.target.common.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A media file of an ad; a cacheable one is downloaded first and then played from the local path in data.
 */
public final class VideoData {
    @NonNull
    private final String url;
    private final boolean cacheable;
    /**
     * Null until a local path is set; for a cacheable file this is what gets played.
     */
    @Nullable
    private String data;

    private VideoData(@NonNull String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
    }

    /**
     * Instances are made through newVideo.
     */
    @NonNull
    public static VideoData newVideo(@NonNull String url, boolean cacheable) {
        return new VideoData(url, cacheable);
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    @Nullable
    public String getData() {
        return data;
    }

    public void setData(@Nullable String data) {
        this.data = data;
    }
}
