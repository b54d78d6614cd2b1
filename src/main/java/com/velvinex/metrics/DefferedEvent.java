package com.velvinex.metrics;

import android.net.Uri;

/**
 * An event request waiting for the sender thread.
 */
public class DefferedEvent {
    public Uri uri;
    /**
     * Wall-clock ms when queued; Storage drops kept events older than a day.
     */
    public long timestamp;
}
