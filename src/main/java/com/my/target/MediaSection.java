package com.my.target;

import androidx.annotation.NonNull;

import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named break of an instream ad, such as "preroll", with the banners that play in it.
 */
public final class MediaSection {
    @NonNull
    private final String name;
    @NonNull
    private final List<MediaBanner<VideoData>> banners = new ArrayList<>();

    private MediaSection(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public static MediaSection create(@NonNull String name) {
        return new MediaSection(name);
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public List<MediaBanner<VideoData>> getBanners() {
        // Returns a copy, so the list changes only through addBanner and prepare.
        return new ArrayList<>(banners);
    }

    public void addBanner(@NonNull MediaBanner<VideoData> banner) {
        banners.add(banner);
    }

    /** Drops the banners that have nothing to play. */
    public void prepare() {
        // Call this after all banners are added. A banner with no media, or with a duration of 0
        // or less, is removed. One example is a VAST ad whose Duration could not be read.
        Iterator<MediaBanner<VideoData>> iterator = banners.iterator();
        while (iterator.hasNext()) {
            MediaBanner<VideoData> banner = iterator.next();
            if (banner.getMediaData() == null || banner.getDuration() <= 0) {
                iterator.remove();
            }
        }
    }
}
