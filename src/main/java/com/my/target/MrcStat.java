package com.my.target;

import androidx.annotation.NonNull;

/**
 * A viewability pixel by the MRC rule, sent once enough of the ad stayed in view long enough.
 */
public final class MrcStat {
    @NonNull
    private final String url;

    public MrcStat(@NonNull String url) {
        // Only the url is kept; no threshold is stored here.
        this.url = url;
    }

    @NonNull
    public String getUrl() {
        return url;
    }
}
