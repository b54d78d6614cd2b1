package com.velvinex.metrics;

import android.content.Context;
import android.os.Process;
import android.util.SparseArray;

import com.velvinex.metrics.content.ServiceToContentTypeBinding;

import org.json.JSONObject;

/**
 * The SDK's static state. The radio tracker is named by each of its roles: it schedules the scans,
 * holds the scan inputs, keeps the start of signal ages and pauses with playback.
 */
public final class config {
    static final SparseArray<VigoSession> sessions = new SparseArray<>();
    static final VigoNetworkTracker tracker = new VigoNetworkTracker();
    /**
     * instance, state and pauseTracker are the same object as tracker, so a change through any one
     * shows in all.
     */
    static final VigoNetworkTracker instance = tracker;
    static final VigoNetworkTracker state = tracker;
    static final VigoNetworkTracker pauseTracker = tracker;
    /**
     * Read once, when the class loads.
     */
    static final int uid = Process.myUid();
    static volatile Context context;
    static volatile Storage storage;
    static volatile Vigo vigo;
    static volatile JSONObject settings = new JSONObject();
    static volatile VigoSenderManager senderManager;
    static volatile ServiceToContentTypeBinding contentTypeBinding;

    private config() {
    }
}
