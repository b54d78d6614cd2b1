package com.my.target;

import androidx.annotation.NonNull;

/**
 * What to ask the ad server for: a slot and the format of its reply.
 */
public final class AdConfig {
    private final int slotId;
    @NonNull
    private final String format;

    /**
     * Instances come only from newConfig, and both fields are fixed.
     */
    private AdConfig(int slotId, @NonNull String format) {
        this.slotId = slotId;
        this.format = format;
    }

    @NonNull
    public static AdConfig newConfig(int slotId, @NonNull String format) {
        return new AdConfig(slotId, format);
    }

    public int getSlotId() {
        return slotId;
    }

    /** The key of the reply's section, such as "fullscreen" or "instreamaudioads". */
    @NonNull
    public String getFormat() {
        return format;
    }
}
