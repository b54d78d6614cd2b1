/*
 * Builds the SDK's notify requests. App events go into one shared buffer, and flush moves them
 * out, adds the tracker's environment sections and encodes the result as URL-safe Base64 in a
 * query to the collector's base URL. It then queues the request on the sender. begin sets the key,
 * the extra parameters and a fresh report id for later flushes. shutdown flushes and then clears
 * the key and parameters, so later flushes fall back to the static service key. The static
 * buffering fields are shared by all sessions and updated under the bufferingStats lock.
 */
package com.velvinex.metrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import com.velvinex.metrics.content.ContentType;
import com.velvinex.metrics.utils.MutablePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * The SDK's reporter: encodes event requests for the collector, collects the app's own events and
 * the radio environment, and sends those with each flush.
 */
public class Vigo {
    /**
     * Total buffering time in ms of all sessions, and the start of the open buffering interval.
     */
    public static final MutablePair<Integer, Long> bufferingStats = new MutablePair<>(0, 0L);
    /**
     * How many sessions are buffering now.
     */
    public static int bufferingCount;
    /**
     * Fallback key for flushes when begin has set none or shutdown has cleared it.
     */
    private static volatile String serviceKey;

    final VigoCellInfoExtractor cellTracker = new VigoCellInfoExtractor();
    /**
     * Shared by every reporting thread and guarded by its own monitor. It is created outside the
     * pool because it lives as long as this reporter.
     */
    private final VigoBinaryBuffer events = VigoBinaryBuffer.create();
    private volatile String key;
    private volatile Map<String, String> headers;
    /**
     * Sent as sid. begin replaces it, so flushes before any begin carry the id made at
     * construction.
     */
    private volatile String reportId = UUID.randomUUID().toString();
    private volatile long sessionStart = SystemClock.elapsedRealtime();

    /**
     * Sets the static debug flag for the whole SDK, so the most recently constructed reporter
     * decides it.
     */
    public Vigo(Context context, boolean debug) {
        Log.debugEnabled = debug;
        config.tracker.attach(context);
    }

    static JSONObject parseSettings(String source) throws JSONException {
        return new JSONObject(source);
    }

    /**
     * Sessions that later resolve this key through the shared binding get audio or video.
     */
    static void setServiceKey(String key, boolean audio) {
        serviceKey = key;
        config.contentTypeBinding.bind(key, audio ? ContentType.AUDIO : ContentType.VIDEO);
    }

    /**
     * The network the device uses now: 0 none, 1 Wi-Fi, 2 cellular, 3 other.
     */
    static byte currentState() {
        Context context = config.context;
        // With no context yet the state reads 0, the same as with no network.
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;
        try {
            capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        } catch (SecurityException e) {
            Log.debug("vigo", "no network state permission");
        }
        // A SecurityException also leaves capabilities null and gives 0. Wi-Fi is checked before
        // cellular, so a network with both transports reports 1.
        if (capabilities == null) {
            return 0;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 2;
        }
        return 3;
    }

    void begin(String key, Map<String, String> headers) {
        this.key = key;
        this.headers = headers;
        this.reportId = UUID.randomUUID().toString();
    }

    void onSessionStart(long startTime) {
        sessionStart = startTime;
    }

    void onSessionStop() {
        flush();
    }

    void shutdown() {
        flush();
        key = null;
        headers = null;
    }

    void reportEvent(byte event, int first, int second, long value, String details) {
        synchronized (events) {
            // Only the first event since a flush opens section 7. Later events extend it, and
            // endSection rewrites its length after each one. One event with empty details adds 23
            // bytes (1+4+4+4+8+2), so the section length reads 23, and 46 after a second event.
            if (events.size() == 0) {
                events.beginSection((short) 7);
            }
            events.write(event);
            // Offset in milliseconds from sessionStart on the elapsed-realtime clock, so
            // wall-clock changes do not shift it.
            events.write((int) (SystemClock.elapsedRealtime() - sessionStart));
            events.write(first);
            events.write(second);
            events.write(value);
            events.write(details);
            events.endSection();
        }
    }

    void reportEvent(byte event, int first, int second, String details) {
        reportEvent(event, first, second, 0L, details);
    }

    void reportEvent(byte event, String details) {
        reportEvent(event, 0, 0, 0L, details);
    }

    /**
     * Sends the app's events and the radio environment gathered since the last flush, if any.
     */
    public void flush() {
        VigoBinaryBuffer out = VigoBinaryBuffer.obtain();
        // Events are copied out and reset under the lock, so other threads can keep reporting
        // while the request is built.
        synchronized (events) {
            out.write(events);
            events.reset();
        }
        config.tracker.writeEnvironment(out);
        // With nothing to report, the pooled buffer goes back and no request is queued.
        if (out.size() == 0) {
            out.release();
            return;
        }
        Uri.Builder builder = Uri.parse(GlobalConfig.getBaseUrl() + "/uxzoom/3/notify").buildUpon();
        DefferedEvent event = new DefferedEvent();
        // An empty stack is passed, so only this buffer is encoded.
        event.uri = appendQuery(builder, key != null ? key : serviceKey, reportId, out, new VigoSyncStack<VigoBinaryBuffer>(), headers).build();
        // Wall-clock time, which Storage later compares against its one-day limit.
        event.timestamp = System.currentTimeMillis();
        VigoSession.eventSender.add(event);
    }

    /**
     * Puts the service key, the session id, the event with the queued buffers after it (URL-safe
     * Base64) and the session's extra parameters into the query; the buffers are released.
     */
    Uri.Builder appendQuery(Uri.Builder builder, String key, String sessionId, VigoBinaryBuffer buffer, VigoSyncStack<VigoBinaryBuffer> pending, Map<String, String> headers) {
        // Pending buffers are appended after the main buffer in pop order, and each one goes back
        // to the pool.
        for (VigoBinaryBuffer queued = pending.pop(); queued != null; queued = pending.pop()) {
            buffer.write(queued);
            queued.release();
        }
        builder.appendQueryParameter("svcid", key)
                .appendQueryParameter("sid", sessionId)
                .appendQueryParameter("data", Base64.encodeToString(buffer.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        // The buffer is released here, so callers must not touch it after this call.
        buffer.release();
        // Extra parameters follow svcid, sid and data; a null map adds nothing.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.appendQueryParameter(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}
