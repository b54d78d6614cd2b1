/*
 * Turns player callbacks into Vigo binary events and sends them. Each callback updates the stream
 * fields and the buffering state, then calls reportEvent with a numeric event type. Types 1, 3, 4,
 * 9 and 10, and buffering updates (-7, sent as 7), flush a packet. That packet is a content
 * section (2), a session section (3) and every playback event gathered in sharedBuffer since the
 * last flush (section 4), and sendEvent queues it as a notify URL. All other types are only
 * appended to sharedBuffer, to go out with the next flush. startSession must run first: it creates
 * sessionId and opens section 4; until then every event is appended as type 7.
 */
package com.velvinex.metrics;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.UUID;

/**
 * Class that reacts to playback events and sends Vigo session data accordingly.
 */
public class VigoDelegate {

    /**
     * Supplies the key, headers, duration and position used in reports; startSession stores the
     * source URL into it.
     */
    private final VigoSession session;
    /**
     * Set while playback is paused, so onPause and onResumePlayback report only when the state
     * actually changes.
     */
    public volatile boolean paused = false;
    /**
     * Gates reporting in every callback; while false, no events are built.
     */
    private boolean qualityAdviserSupported = true;

    /**
     * Minimum gap in ms between throttled buffering-progress reports: 30000 while playing, and
     * 120000 after a pause when longPauseEnabled is set.
     */
    private int updateIntervalMs = 30000;
    /**
     * elapsedRealtime of the last flush; zero lets the next buffering update pass the interval
     * check at once.
     */
    private long lastUpdateTime = 0;
    /**
     * Null until startSession; while null, reportEvent only appends events and never sends.
     */
    private volatile String sessionId;

    /*
     * Current bitrate.
     * Used in playback metrics.
     */
    private int bitrate;

    /*
     * Stream key.
     */
    private String streamKey;

    /*
     * Current vigo video quality.
     */
    private byte quality;

    /*
     *  Current video vertical resolution, in pixels
     */
    private short height;

    /**
     * Minutes east of UTC at session start, written as a short in the session header.
     */
    private int timeZoneOffset;
    /**
     * Lets the first 100% buffering update skip the interval check once; a later throttled report
     * below 100 clears it.
     */
    private boolean reached100 = false;
    /**
     * Set by onSourceChange for quality 100, so the next onUserBitrateChange keeps the current
     * quality and height once.
     */
    private boolean autoNotified = false;
    /**
     * Records that a seek interrupted buffering, so onSeek reopens buffering after the seek event.
     */
    private boolean seekPending = false;
    private boolean longPauseEnabled = true;
    /**
     * Gathers section-4 playback events between flushes and is also the lock for every access to
     * them.
     */
    private final VigoBinaryBuffer sharedBuffer = VigoBinaryBuffer.obtain();
    /**
     * Filled by enqueue and handed to appendQuery with each send.
     */
    private final VigoSyncStack<VigoBinaryBuffer> pendingBuffers =  new VigoSyncStack<>();
    /**
     * Limits error reporting to one per session; startSession clears it.
     */
    private boolean errorReported;
    /**
     * Pre-incremented per playback event, so the first event of a session carries 1.
     */
    private int seqNum = 0;
    /**
     * elapsedRealtime when buffering began, or 0 when no buffering is open; it also serves as the
     * base for viewTime in onPlaybackStop.
     */
    private long bufferingStartTime;
    private int bufferingCount;
    /**
     * Null means unknown and is written as -1.
     */
    private Integer bufferPct;

    /*
     * "elapsedRealtime()" when session was opened, in ms
     */
    private long startTime;

    /*
     * System time when session was opened, in ms
     */
    private long startWallTime;

    /*
     * Server host or ip address
     */
    private String host;

    /**
     * Allocate delegate and initialize values
     *
     * @param session The session that delegate is associated with.
     */
    public VigoDelegate(VigoSession session) {
        // A key starting with "5d" starts the delegate paused, so the first onPause reports
        // nothing and the first resume reports event 5.
        this.session = session;

        if (session.key.startsWith("5d")) {
            paused = true;
        }
    }

    /**
     * Buckets an audio bitrate into quality 1..7, e.g. 100 gives 2 because 64 <= 100 < 112; values
     * below 1, and 500 or more, leave 0.
     */
    private static byte bitrateToQuality(int bitrate) {
        int res = 0;
        if (bitrate < 1) {
            res = 0;
        } else if (bitrate < 64) {
            res = 1;
        } else if (bitrate < 112) {
            res = 2;
        } else if (bitrate < 144) {
            res = 3;
        } else if (bitrate < 176) {
            res = 4;
        } else if (bitrate < 224) {
            res = 5;
        } else if (bitrate < 288) {
            res = 6;
        } else if (bitrate < 500) {
            res = 7;
        }

        return (byte) res;
    }

    /**
     * Builds section 2: a constant 1, quality, bitrate, duration, host, height and stream key,
     * then flips it for reading. On any exception the buffer is reset, so the caller gets it
     * empty.
     */
    private VigoBinaryBuffer buildContentInfo(byte quality, short height, long bitrate, long duration, String host, String streamKey) {
        VigoBinaryBuffer buffer = VigoBinaryBuffer.obtain();
        buffer.beginSection((short) 2);

        try {
            int vigoDuration;

            // unknown duration is sent as 0
            if (-9223372036854775807L == duration) {
                vigoDuration = 0;
            } else {
                // The cast keeps only the low 32 bits of the duration.
                vigoDuration = (int) duration;
            }

            buffer.write((byte) 1);
            buffer.write(quality);
            buffer.write((int) bitrate);
            buffer.write(vigoDuration);

            if (null == host) {
                host = "";
            }

            buffer.write(host);
            buffer.write(height);

            if (null == streamKey) {
                streamKey = "";
            }

            buffer.write(streamKey);

            buffer.endSection();
            buffer.flip();

            Log.debug("vigo.delegate", "setupContentInformation: duration " + duration + " bitrate " + bitrate + " quality " + quality);
        } catch (Exception e) {
            buffer.reset();
        }

        return buffer;
    }

    /**
     * Appends one playback event to the given buffer; reportEvent holds the sharedBuffer lock
     * around every call. It writes the common fields, then a tail chosen by event type. bufferPct
     * is scaled by 1e6, e.g. 45 becomes 45000000 and 100 becomes 100000000, which still fits in an
     * int.
     */
    private VigoBinaryBuffer buildPlaybackEvent(VigoBinaryBuffer buffer, byte eventType, long now, long position) {
        try {
            buffer.write(eventType);
            buffer.write(++seqNum);
            // Milliseconds since startSession on the elapsedRealtime clock.
            buffer.write((int) (now - startTime));

            buffer.write(-9223372036854775807L == position ? -1 : (int) position);
            buffer.write(bufferPct != null ? bufferPct * 1000000 : -1);
            buffer.write(TrafficStats.getTotalRxBytes());
            buffer.write(TrafficStats.getUidRxBytes(config.uid));
            buffer.write(Vigo.currentState());

            buffer.write(bitrate);
            // A flag that is 1 while buffering is open.
            buffer.write(bufferingStartTime != 0 ? (byte) 1 : 0);

            Log.debug("vigo.delegate", "setupPlaybackEventInformation: position " + position + " bytes " + TrafficStats.getTotalRxBytes() + " bitrate " + bitrate);

            // Buffering end carries the running count and how long this buffering lasted.
            if (3 == eventType) {
                buffer.write(bufferingCount);
                buffer.write((int) (now - bufferingStartTime));

                Log.debug("vigo.delegate", "setupPlaybackEventInformation: buffering duration " + (int) (now - bufferingStartTime));

            } else if (2 == eventType) {
                // Buffering start increments the count before writing it, so the first stall
                // carries 1.
                buffer.write(++bufferingCount);

                Log.debug("vigo.delegate", "setupPlaybackEventInformation: buffering number " + bufferingCount);

            } else if (10 == eventType) {
                // An error event carries an empty string tail.
                buffer.write("");

                Log.debug("vigo.delegate", "setupPlaybackEventInformation: buffering number " + bufferingCount);
            }

            buffer.endSection();
        } catch (Exception e) {
            buffer.reset();
        }

        return buffer;
    }

    /**
     * Maps standard picture heights to quality levels, e.g. 720 gives 5, and 480 or 540 gives 4.
     * The special heights -1 and -2 give 100 and -1, 90 gives 101, and any unlisted height gives
     * 0.
     */
    private static byte heightToQuality(final int height) {

        Log.debug("vigo.delegate", "picture height: " + height);

        int quality;
        switch (height) {
            case -1:
                quality = 100;
                break;
            case -2:
                quality = -1;
                break;
            case 90:
                quality = 101;
                break;
            case 180:
            case 144:
                quality = 1;
                break;
            case 270:
            case 240:
                quality = 2;
                break;
            case 0:
            default:
                quality = 0;
                break;
            case 360:
                quality = 3;
                break;
            case 540:
            case 480:
                quality = (byte) 4;
                break;
            case 720:
                quality = 5;
                break;
            case 1080:
                quality = (byte) 6;
                break;
            case 1440:
                quality = (byte) 7;
                break;
            case 2160:
                quality = (byte) 8;
                break;
            case 3072:
                quality = (byte) 9;
                break;
        }

        Log.debug("vigo.delegate", "picture quality: " + quality);
        return (byte) quality;
    }

    /**
     * Appends the key, session id, payload, pending buffers and headers to the notify URL as query
     * data. It then queues the URL with a wall-clock timestamp on the shared sender. Failures are
     * logged and the event is dropped.
     */
    private void sendEvent(VigoBinaryBuffer buffer) {
        try {
            String baseUrl = GlobalConfig.getBaseUrl() + "/uxzoom/3/notify";
            Uri uri = Uri.parse(baseUrl);

            uri = config.vigo
                    .appendQuery(uri.buildUpon(), session.key, sessionId, buffer, pendingBuffers, session.headers)
                    .build();

            DefferedEvent dr = new DefferedEvent();
            dr.uri = uri;
            dr.timestamp = System.currentTimeMillis();
            VigoSession.eventSender.add(dr);

        } catch (Exception e) {
            Log.error("vigo.delegate", "Error sending vigo event", e);
        }
    }

    /**
     * Builds section 3 from the session id, start wall time and time-zone offset, resetting it on
     * failure.
     */
    private VigoBinaryBuffer buildSessionHeader() {
        VigoBinaryBuffer buffer = VigoBinaryBuffer.obtain();

        buffer.beginSection((short) 3);

        try {
            buffer.write(sessionId);
            buffer.write(startWallTime);
            buffer.write((short) timeZoneOffset);
            buffer.endSection();
            buffer.flip();

        } catch (Exception e) {
            buffer.reset();
        }

        return buffer;
    }

    public int getBufferingCount() {
        return bufferingCount;
    }

    /**
     * Either flushes a full packet or only appends the event, depending on its type. Judging by
     * the callers, 1 is start, 2 buffering start, 3 buffering end, 4 pause, 5 resume, 6 seek, 7
     * info, 8 manual quality change, 9 stop and 10 error.
     */
    public void reportEvent(byte eventType, long currentPosition, long duration) {

        long currentTime = SystemClock.elapsedRealtime();

        if (null == sessionId) {

            // without a session the event is only queued

            eventType = 7;
        }

        // Only these types trigger a send; the rest wait in sharedBuffer.
        if (-7 == eventType || 10 == eventType || 9 == eventType || 1 == eventType
                || 4 == eventType || 3 == eventType) {

            if (-7 == eventType) {
                // buffering updates are sent as info updates
                eventType = 7;
            }

            // The header and content buffers are built outside the lock from the current field
            // values.
            VigoBinaryBuffer sessionBuf = buildSessionHeader();
            VigoBinaryBuffer contentInfoBuf = buildContentInfo(quality, height, bitrate, duration, host, streamKey);
            VigoBinaryBuffer outBuf = VigoBinaryBuffer.obtain();

            synchronized (sharedBuffer) {
                try {
                    // Stamped before the event is built, so the interval in onBufferingUpdate runs
                    // from this flush.
                    lastUpdateTime = currentTime;

                    buildPlaybackEvent(sharedBuffer, eventType, currentTime, currentPosition);

                    // This order (content, session, playback events) defines the packet layout.
                    outBuf.write(contentInfoBuf);
                    outBuf.write(sessionBuf);

                    // The flip exposes every event appended since the last flush, including the
                    // one just built.
                    sharedBuffer.flip();
                    outBuf.write(sharedBuffer);

                    // Reopens an empty section 4 so that later events start a new batch.
                    sharedBuffer.reset();
                    sharedBuffer.beginSection((short) 4);
                } catch (Exception e) {
                    // the event is sent with what was written
                } finally {
                    // Both helper buffers are released on every path; outBuf goes on to sendEvent.
                    contentInfoBuf.release();
                    sessionBuf.release();
                }
            }

            // Sending happens outside the lock, so appends from other callbacks are not held up.
            sendEvent(outBuf);
        } else {
            synchronized (sharedBuffer) {
                buildPlaybackEvent(sharedBuffer, eventType, currentTime, currentPosition);
            }
        }
    }

    /**
     * Reacts only when the bitrate actually changes. It takes the new quality and height only
     * while the current quality is still 0. Event 7 is appended, not sent.
     */
    public void onAutoBitrateChange(byte videoQuality, short videoHeight, int bitrate, long duration, long pos) {
        if (qualityAdviserSupported && this.bitrate != bitrate) {
            this.bitrate = bitrate;

            if (0 == quality && 0 != videoQuality) {
                quality = (byte) videoQuality;
                height = (short) videoHeight;
            }

            Log.debug("vigo.delegate", "onAutoBitrateChange: newBitrate " + bitrate + " bufferPct " + bufferPct + ", quality = " + quality + ", height = " + height + ", quality_update = " + videoQuality);

            reportEvent((byte) 7, pos, duration);
        }
    }

    /**
     * Reports a seek as a sequence. It closes any open buffering (event 3, which flushes), appends
     * info at the old position and clears bufferPct. It then records the seek at the target offset
     * and, if buffering was open, reopens it at the target with event 2.
     */
    public void onSeek(float offset, long duration, long position) {
        Log.debug("vigo.delegate", "onSeek: offset " + offset + " bufferPct " + bufferPct + ", duration " + duration + ", position " + position + ", host " + host);

        if (qualityAdviserSupported) {
            if (bufferingStartTime != 0) {
                Log.debug("vigo.delegate", "onBufferingEnd (in Seek): " + position + " bufferPct " + bufferPct);

                reportEvent((byte) 3, position, duration);
                bufferingStartTime = 0;
                seekPending = true;
            }

            reportEvent((byte) 7, position, duration);
            bufferPct = null;

            reportEvent((byte) 6, (long) offset, duration);

            if (seekPending) {
                Log.debug("vigo.delegate", "onBufferingStart (after Seek): " + (long) offset + " bufferPct " + bufferPct);
                bufferingStartTime = SystemClock.elapsedRealtime();
                reportEvent((byte) 2, (long) offset, duration);
                seekPending = false;
            }
        }
    }

    /**
     * Only the first error per session is sent, as a flush with position and duration -1. Clearing
     * lastUpdateTime lets the next buffering update report at once.
     */
    public void onError(int errorCode, int errorSubCode) {
        Log.debug("vigo.delegate", "onError: " + errorCode);
        if (qualityAdviserSupported && !errorReported) {
            errorReported = true;
            reportEvent((byte) 10, -1L, -1L);
            lastUpdateTime = 0;
        }
    }

    @Deprecated
    public void onLegacyBitrateChange(int height, int bitrate, long duration, long position, String host) {
        // Uses the session key as the flavor for the content-type lookup.
        onQualityChange(session.key, height, bitrate, duration, position, host);
    }

    /**
     * Stores every percent, but reports only when the interval has passed or 100 is first reached.
     * For example, with a 30000 ms interval, a last update at 10000 and now at 45000, the gap is
     * 35000, which exceeds the interval, so it reports.
     */
    public void onBufferingUpdate(int percent, long duration, long position) {
        if (qualityAdviserSupported) {

            bufferPct = percent;

            long currentTime = SystemClock.elapsedRealtime();
            if (updateIntervalMs < (currentTime - lastUpdateTime) || (!reached100 && 100 == percent)) {

                reached100 = 100 == percent;

                Log.debug("vigo.delegate", "onBufferingUpdate: percent " + percent + "%" + ", pos = " + position + ", bufferPct " + bufferPct + ", seqNum " + seqNum + " isQualityAdviserSupported " + qualityAdviserSupported);

                reportEvent((byte) -7, position, duration);
            }
        }
    }

    /**
     * Does nothing unless buffering is open, so a stray end is never reported.
     */
    public void onBufferingEnd(long duration, long position) {
        if (qualityAdviserSupported && bufferingStartTime != 0) {
            Log.debug("vigo.delegate", "onBufferingEnd: " + position + " bufferPct " + bufferPct);

            reportEvent((byte) 3, position, duration);
            bufferingStartTime = 0;
        }
    }

    /**
     * Event 5 is appended only when coming out of a real pause. A volume-change pause only resumes
     * the pause tracker. The paused flag and the 30 s interval are reset even when reporting is
     * off.
     */
    public void onResumePlayback(long duration, long position, boolean isVolumeChangePause) {
        if (qualityAdviserSupported) {
            if (paused) {
                config.pauseTracker.onResume();

                Log.debug("vigo.delegate", "onResumePlayback: " + position + " bufferPct " + bufferPct);
                reportEvent((byte) 5, position, duration);
            } else if (isVolumeChangePause) {
                config.pauseTracker.onResume();
            }
        }

        paused = false;
        updateIntervalMs = 30000;
    }

    /**
     * A null URI clears the host; if reading the host throws, the previous host is kept.
     */
    public void setHost(Uri uri) {
        if (null == uri) {
            host = null;
        } else {
            try {
                host = uri.getHost();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Tags the buffer with the current state, then parks it; the next sendEvent passes it to
     * appendQuery.
     */
    void enqueue(VigoBinaryBuffer buffer) {
        buffer.write(Vigo.currentState());
        pendingBuffers.push(buffer);
    }

    /**
     * Resets the bitrate and takes the new quality and height directly, then runs the quality
     * check with bitrate -1. Because the field already holds videoQuality, an event follows only
     * if the value computed from the height differs. For example, quality 5 with height 720 on
     * video content computes 5 and reports nothing.
     */
    public void onSourceChange(String url, byte videoQuality, short videoHeight) {

        if (null == url) {
            setHost((Uri) null);
        } else {
            Uri uri = Uri.parse(url);
            setHost(uri);
        }

        this.bitrate = 0;
        this.quality = (byte) videoQuality;
        this.height = (short) videoHeight;

        if (100 == videoQuality) {
            autoNotified = true;
        }

        onLegacyBitrateChange(videoHeight, -1, session.duration, session.position, url);

    }

    /**
     * Derives a quality from the flavor's content type: from height for video, VoIP and API, from
     * bitrate for audio, and 0 otherwise. If it differs from the current quality, it stores it
     * together with the bitrate. The local quality shadows the field.
     */
    public void onQualityChange(String flavor, int height, int bitrate, long duration, long position, String url) {
        int quality = 0;
        switch (config.contentTypeBinding.resolve(flavor)) {
            case VIDEO:
            case VOIP:
            case API:
                quality = heightToQuality(height);
                break;
            case AUDIO:
                quality = bitrateToQuality(bitrate);
                break;
            default:
                quality = 0;
                break;
        }

        if (null != url) {
            setHost(Uri.parse(url));
        }

        if (qualityAdviserSupported && quality != this.quality) {
            this.bitrate = bitrate;

            // Leaving an unknown quality (0 or -1) is appended as info 7; any other change is
            // appended as manual change 8.
            if ((0 == this.quality) || (-1 == this.quality)) {
                Log.debug("vigo.delegate", "UpdateQuality: newBitrate " + bitrate + " bufferPct " + bufferPct + ", quality = " + quality);
                this.quality = (byte) quality;
                reportEvent((byte) 7, position, duration);
            } else {
                Log.debug("vigo.delegate", "onManualBitrateChange " + "bitrate_change: newBitrate " + bitrate + " bufferPct " + bufferPct + ", quality = " + quality);
                this.quality = (byte) quality;
                reportEvent((byte) 8, position, duration);
            }
        }
    }

    /**
     * Set the content header and start the session.
     *
     * @param url                       URL of the content.
     * @param streamKey                 Stream key.
     * @param quality                   Initial video quality.
     * @param height                    Initial video height.
     * @param isVolumeChangePauseParsed Whether a pause switches to the long update interval.
     */
    public void startSession(String url, String streamKey,
                             byte quality, short height, boolean isVolumeChangePauseParsed) {
        // A fresh UUID per session; this enables sending in reportEvent.
        this.sessionId = UUID.randomUUID().toString();
        session.sourceUrl = url;
        // Opens the first section 4 that later playback events are appended to.
        sharedBuffer.beginSection((short) 4);

        this.quality = (byte) quality;
        this.height = (short) height;
        this.streamKey = streamKey;
        this.errorReported = false;
        this.lastUpdateTime = 0;
        this.longPauseEnabled = isVolumeChangePauseParsed;
        this.startTime = SystemClock.elapsedRealtime();
        this.seqNum = 0;
        this.bufferingCount = 0;
        this.bufferingStartTime = 0;
        this.bufferPct = null;
        this.startWallTime = System.currentTimeMillis();
        // The offset in ms is converted to minutes, e.g. UTC+3 gives 10800000 / 60000 = 180.
        this.timeZoneOffset = Calendar.getInstance().getTimeZone().getOffset(this.startWallTime) / 60000;
        this.bitrate = 0;
        this.reached100 = false;
        this.autoNotified = false;
        this.seekPending = false;

        if (null != url) {
            Uri uri = Uri.parse(url);
            setHost(uri);
        }
    }

    /**
     * Notifies the session start and starts the buffering clock without sending an event.
     */
    public void onPlaybackBegin() {
        if (qualityAdviserSupported) {
            Log.debug("vigo.delegate", "onPlaybackStart: isQualityAdviserSupported = " + qualityAdviserSupported);
            config.vigo.onSessionStart(startTime);
            bufferingStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void onUserBitrateChange(byte videoQuality, short videoHeight, int bitrate, long duration, long pos) {
        if (qualityAdviserSupported) {
            this.bitrate = bitrate;

            Log.debug("vigo.delegate", "onManualBitrateChange: notified_when_auto: " + autoNotified);

            if (autoNotified) {
                autoNotified = false;
            } else {
                quality = (byte) videoQuality;
                height = (short) videoHeight;
            }

            Log.debug("vigo.delegate", "onManualBitrateChange: newBitrate " + bitrate + " bufferPct " + bufferPct + ", quality = " + quality + ", height = " + height + ", quality_update = " + videoQuality);

            reportEvent((byte) 8, pos, duration);
        }
    }

    public void onBufferingStart(long duration, long position) {
        if (qualityAdviserSupported) {

            bufferPct = null;

            Log.debug("vigo.delegate", "onBufferingStart: " + position + " bufferPct " + bufferPct);

            bufferingStartTime = SystemClock.elapsedRealtime();
            reportEvent((byte) 2, position, duration);
        }
    }

    /**
     * Flushes event 1 with position -1 and duration 0, then starts the buffering clock, so a later
     * onBufferingEnd reports the initial buffering as event 3.
     */
    public void onPlaybackStart() {

        if (qualityAdviserSupported) {

            paused = false;

            Log.debug("vigo.delegate", "onPlaybackStart: isQualityAdviserSupported = " + qualityAdviserSupported);

            config.vigo.onSessionStart(startTime);

            reportEvent((byte) 1, -1L, 0L);

            bufferingStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Appended as info; it goes out with the next flush.
     */
    public void onHeartbeat(long duration, long position) {
        if (qualityAdviserSupported) {
            Log.debug("vigo.delegate", "onHeartbeat: position " + position + ", bufferPct " + bufferPct);
            reportEvent((byte) 7, position, duration);
        }
    }

    /**
     * Event 4 is sent only on the transition into pause. Afterwards either the long interval
     * applies or lastUpdateTime is cleared, so the next buffering update reports at once.
     */
    public void onPause(long duration, long position) {
        if (qualityAdviserSupported) {
            if (!paused) {
                config.pauseTracker.onPause();

                Log.debug("vigo.delegate", "onPausePlayback: " + position + " bufferPct = " + bufferPct + " isQualityAdviserSupported " + qualityAdviserSupported);
                reportEvent((byte) 4, position, duration);
            }

            paused = true;

            if (longPauseEnabled) {
                updateIntervalMs = 120000;
            } else {
                lastUpdateTime = 0;
            }
        }
    }

    /**
     * @return Return viewTime and bufferingCount to mark.
     */
    @NonNull
    public ViewQualityReport onPlaybackStop(long duration, long position) {
        // If playing, this pauses the tracker, flushes event 9 and ends the session. viewTime
        // counts from bufferingStartTime only while it is still set, e.g. a start at 5000 and now
        // at 8000 give 3000; after a buffering end it stays 0.
        Log.debug("vigo.delegate", "onPlaybackStop: duration %d, position %d, %d bufferPct", duration, position, bufferPct);
        long viewTime = 0;
        if (qualityAdviserSupported && !paused) {

            config.pauseTracker.onPause();

            reportEvent((byte) 9, position, duration);
            lastUpdateTime = 0;

            config.vigo.onSessionStop();
        }
        if (bufferingStartTime > 0) {
            viewTime = SystemClock.elapsedRealtime() - bufferingStartTime;
        }
        return new ViewQualityReport(bufferingCount, viewTime);
    }
}
