package com.velvinex.metrics;

/**
 * What a stopped playback tells its player: how often it buffered and how long it was watched.
 */
public class ViewQualityReport {
    public final int bufferingCount;
    public final long viewTime;

    /**
     * Both fields are final, so a report is a fixed snapshot once built.
     */
    public ViewQualityReport(int bufferingCount, long viewTime) {
        this.bufferingCount = bufferingCount;
        this.viewTime = viewTime;
    }
}
