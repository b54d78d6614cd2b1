package com.my.target;

import androidx.annotation.NonNull;

/**
 * The part of an ad response for one format, with its own tracking stats.
 */
public abstract class AdSection {
    /**
     * One stat holder per section, apart from each banner's.
     */
    @NonNull
    private final StatHolder statHolder = StatHolder.create();

    /** The number of banners held. */
    public abstract int getBannersCount();

    @NonNull
    public StatHolder getStatHolder() {
        return statHolder;
    }
}
