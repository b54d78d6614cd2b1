package com.my.target;

import androidx.annotation.NonNull;

/**
 * A viewability pixel: sent once the ad has been visible up to a point of playback.
 */
public final class OvvStat extends ProgressStat {
    private OvvStat(@NonNull String url) {
        // This adds no fields; its type alone routes it to the viewability list.
        super(url);
    }

    @NonNull
    public static OvvStat newOvvStat(@NonNull String url) {
        return new OvvStat(url);
    }
}
