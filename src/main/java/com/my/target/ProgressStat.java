package com.my.target;

import androidx.annotation.NonNull;

/**
 * A tracking pixel sent once playback reaches a point, given in seconds (value) or as a percentage
 * of the duration; -1 marks the form not in use.
 */
public class ProgressStat {
    @NonNull
    private final String url;
    /**
     * -1 means not set. value is in seconds. percentage runs from 0 to 100, as with the VAST
     * quartiles 25, 50 and 75.
     */
    private float value = -1F;
    private float percentage = -1F;

    /**
     * Protected so that OvvStat can extend it; everyone else uses newStat.
     */
    protected ProgressStat(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public static ProgressStat newStat(@NonNull String url) {
        return new ProgressStat(url);
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
}
