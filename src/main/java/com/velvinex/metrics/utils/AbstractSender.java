package com.velvinex.metrics.utils;

import android.net.Uri;

import com.velvinex.metrics.VigoResponse;

import java.io.IOException;

/**
 * Sends one event request to the collector.
 */
public abstract class AbstractSender {
    /**
     * An IOException here makes EventSender keep the event for a later retry.
     */
    public abstract VigoResponse send(Uri uri) throws IOException;
}
