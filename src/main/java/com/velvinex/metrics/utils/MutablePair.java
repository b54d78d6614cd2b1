package com.velvinex.metrics.utils;

/**
 * A pair whose members callers update in place.
 */
public class MutablePair<F, S> {
    /**
     * Not synchronized; callers lock around it, as with Vigo.bufferingStats.
     */
    public F first;
    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
