/*
 * Ties one media playback to the shared Vigo engine kept in config. The static init builds the
 * engine, storage and sender thread once, rebuilds them only if that thread has ended, and
 * reparses settings on every call. Each constructed session registers itself in config.sessions
 * under an increasing id. start opens a delegate session and a one-second heartbeat that reads the
 * provider on the given Handler; startTimer adds a 60-second flush and starts the tracker.
 * stopPlayback closes any open buffering interval, cancels both timers, reports the stop and,
 * unless told otherwise, unregisters the session. init must run before start or startTimer, which
 * otherwise do nothing, and most public methods swallow exceptions.
 */
package com.velvinex.metrics;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.velvinex.metrics.content.ContentType;
import com.velvinex.metrics.content.ServiceToContentTypeBinding;
import com.velvinex.metrics.listeners.VigoHeartbeatDataProvider;
import com.velvinex.metrics.listeners.VigoPlayerListener;
import com.velvinex.metrics.utils.MutablePair;
import com.velvinex.metrics.utils.Sender;
import com.velvinex.metrics.utils.SenderType;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VigoSession {
    private static final String TAG = "vigo.VigoSession";
    /**
     * Shared by all sessions; its thread is started by init, and init starts a new one if it has ended.
     */
    public static final EventSender eventSender = new EventSender();
    private static Thread senderThread = new Thread(eventSender);
    /**
     * Read and incremented only under config.sessions in the constructor, so the first session
     * gets id 0, the next gets 1, and no two share an id.
     */
    private static volatile int sessionCounter;
    /**
     * Guards start, so two concurrent calls cannot both create a timer.
     */
    public final Object lock = new Object();
    public final int sessionId;
    public String key = "";
    public int eventCounter = 1;
    /**
     * Replaced on every successful start and set to null by stopPlayback; methods that report
     * through it check for null first and then log or skip.
     */
    public VigoDelegate delegate = new VigoDelegate(this);
    public long duration = 0L;
    public long position = 0L;
    public int bufferedPercent = 0;
    public boolean active = true;
    public boolean ready = true;
    public boolean seeking;
    /**
     * Changed in start and stopPlayback only while holding Vigo.bufferingStats, together with the
     * shared buffering count.
     */
    public volatile boolean buffering = false;
    final Map<String, String> headers;
    public String sourceUrl;
    private Player.Listener playerListener;
    private WeakReference<Player> playerRef;
    private Timer timer;
    /**
     * Non-null from startTimer until stopPlayback. Whether it is set also decides if stopPlayback
     * stops the tracker, which pairs that stop with the start in startTimer.
     */
    private Timer flushTimer;
    /**
     * Set by a successful start and never cleared in this class; it lets stopPlayback report the
     * stop even when no player is held.
     */
    private boolean started = false;

    /**
     * Leaves key null, which setupSenders later replaces with the service key passed to init.
     */
    @Deprecated
    public VigoSession() {
        this((String)null, (Map)null);
    }

    public VigoSession(String key) {
        this(key, (Map)null);
    }

    /**
     * The session stays in config.sessions until stopPlayback runs with keepRegistered false. The
     * headers are kept and passed to the engine by startTimer.
     */
    public VigoSession(String key, Map<String, String> headers) {
        this.headers = headers;
        this.key = key;
        synchronized(config.sessions) {
            int id = sessionCounter++;
            this.sessionId = id;
            config.sessions.append(this.sessionId, this);
        }
    }

    // maps an audio bitrate in kbit/s to its quality tier
    private static byte toBitrateTier(int kbps) {
        // Upper bounds are exclusive: 64 gives 2 and 128 gives 3, while 0 or less gives 0 and 500
        // or more gives -1.
        int tier;
        if (kbps < 1) {
            tier = 0;
        } else if (kbps < 64) {
            tier = 1;
        } else if (kbps < 112) {
            tier = 2;
        } else if (kbps < 144) {
            tier = 3;
        } else if (kbps < 176) {
            tier = 4;
        } else if (kbps < 224) {
            tier = 5;
        } else if (kbps < 288) {
            tier = 6;
        } else if (kbps < 500) {
            tier = 7;
        } else {
            tier = -1;
        }

        return (byte)tier;
    }

    /**
     * setupSenders runs first, so the sender manager and content binding exist even if engine
     * creation below fails. The engine, storage and sender thread are rebuilt only on the first
     * call or after the thread has ended. Any exception is logged at debug level and dropped.
     */
    public static void init(@NonNull Context context, @NonNull String settingsSource, @NonNull String serviceKey, boolean applyServiceKey) {
        synchronized(VigoSession.class) {
            setupSenders(serviceKey);
            Log.debug(TAG, "VIGO SDK v1.1");

            try {
                // Thread.start throws if the thread already ran and died, so an ended thread is
                // replaced by a new one before it is started.
                if (config.context == null || !senderThread.isAlive()) {
                    if (config.vigo != null) {
                        config.vigo.shutdown();
                    }
                    // Keeping the application context avoids holding the caller's Activity or
                    // Service alive.
                    config.context = context.getApplicationContext();
                    config.storage = new Storage(config.context);
                    config.vigo = new Vigo(config.context, false);
                    if (senderThread.getState() != Thread.State.NEW) {
                        senderThread = new Thread(eventSender);
                    }
                    senderThread.start();
                    Log.debug(TAG, TAG + ".init done");
                }

                // Settings are reparsed on every call, even when the engine is kept.
                config.settings = Vigo.parseSettings(settingsSource);
                if (applyServiceKey) {
                    Vigo.setServiceKey(serviceKey, false);
                }

                Log.debug(TAG, TAG + ".init updated");
            } catch (Exception e) {
                Log.debug(TAG, TAG + ".init failed");
            }

        }
    }

    /**
     * The sender manager and content binding are created only when absent, so serviceKey is bound
     * to VIDEO only on the call that creates the binding; keys passed later are not bound here.
     * Every registered session whose key is null then receives serviceKey.
     */
    private static void setupSenders(@Nullable String serviceKey) {
        synchronized(VigoSession.class) {
            if (config.senderManager == null) {
                config.senderManager = new VigoSenderManager(SenderType.DEFAULT, new Sender());
            }

            if (config.contentTypeBinding == null) {
                config.contentTypeBinding = new ServiceToContentTypeBinding();
                if (serviceKey != null) {
                    config.contentTypeBinding.bind(serviceKey, ContentType.VIDEO);
                }
            }

            synchronized(config.sessions) {
                for(int index = 0; index < config.sessions.size(); ++index) {
                    int sessionKey = config.sessions.keyAt(index);
                    VigoSession session = (VigoSession)config.sessions.get(sessionKey);
                    if (session.key == null) {
                        session.key = serviceKey;
                    }
                }

            }
        }
    }

    // maps a video height to its resolution code
    private static byte toResolutionCode(int height) {
        byte code;
        // Only exact heights match: 480 and 540 both give 4, and any other height, such as 1000,
        // gives 0.
        switch(height) {
            case 144:
                code = 1;
                return code;
            case 240:
                code = 2;
                return code;
            case 360:
                code = 3;
                return code;
            case 480:
                code = 4;
                return code;
            case 540:
                code = 4;
                return code;
            case 720:
                code = 5;
                return code;
            case 1080:
                code = 6;
                return code;
            case 1440:
                code = 7;
                return code;
            case 2160:
                code = 8;
                return code;
            case 3072:
                code = 9;
                return code;
        }
        code = 0;
        return code;
    }

    /**
     * Does the setup only when init has run and no heartbeat timer exists, that is, on the first
     * start or after stopPlayback has cleared the timer; otherwise it only logs. A new
     * VigoPlayerListener is returned in every case, including when an exception occurs.
     */
    public VigoPlayerListener start(final String contentId, final String url, final byte quality, final boolean enabled, final VigoHeartbeatDataProvider provider, final Handler handler) {
        VigoPlayerListener listener;
        try {
            synchronized(this.lock) {
                if (config.vigo != null && this.timer == null) {
                    this.started = true;
                    this.delegate = new VigoDelegate(this);
                    this.delegate.startSession(contentId, url, quality, (short)-1, enabled);
                    this.active = true;
                    this.ready = true;
                    this.duration = 0L;
                    this.position = 0L;
                    this.bufferedPercent = 0;
                    // Clears the shared buffering totals under the same lock that stopPlayback
                    // uses to close an interval.
                    synchronized(Vigo.bufferingStats) {
                        Vigo.bufferingStats.first = 0;
                        Vigo.bufferingStats.second = 0L;
                        this.buffering = false;
                    }

                    this.eventCounter = 1;
                    this.delegate.onPlaybackBegin();
                    // An empty reference, so getPlayer returns null after start.
                    this.playerRef = new WeakReference<>(null);
                    this.timer = new Timer();
                    // The first tick comes after one second and then every second. The Timer
                    // thread only posts, so the provider is read on the Handler's thread.
                    this.timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // stopPlayback sets the field to null, so the callback
                                        // goes through this local copy; readings are skipped while
                                        // the delegate is paused.
                                        VigoDelegate currentDelegate = VigoSession.this.delegate;
                                        if (currentDelegate != null && !VigoSession.this.delegate.paused) {
                                            VigoSession.this.bufferedPercent = provider.getBufferedPercentage();
                                            VigoSession.this.duration = provider.getDuration();
                                            VigoSession.this.position = provider.getCurrentPosition();
                                            currentDelegate.onBufferingUpdate(VigoSession.this.bufferedPercent, VigoSession.this.duration, VigoSession.this.position);
                                            StringBuilder builder = new StringBuilder();
                                            builder.append("on ");
                                            builder.append(currentDelegate.paused ? "paused" : "active");
                                            builder.append(" delegate ");
                                            builder.append(VigoSession.this.sessionId);
                                            builder.append(" event heartbeat");
                                            Log.verbose("vigo", builder.toString());
                                        }
                                    } catch (Exception ignored) {
                                    }

                                }
                            });
                        }
                    }, 1000L, 1000L);
                } else {
                    Log.debug(TAG, "start(): init() was not called or start was called twice without stop()");
                }

                listener = new VigoPlayerListener(this);
            }
        } catch (Exception e) {
            return new VigoPlayerListener(this);
        }

        return listener;
    }

    /**
     * Cancels the timer if one exists, then stops the tracker and shuts the engine down; any
     * exception is swallowed.
     */
    public void release() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (config.vigo != null) {
                config.tracker.stop();
                config.vigo.shutdown();
            }
        } catch (Exception e) {
        }

    }

    /**
     * All three overloads forward to the engine with a null detail turned into an empty string, do
     * nothing before init, and drop any exception.
     */
    public void reportEvent(byte event, int first, int second, long value, @Nullable String details) {
        try {
            if (config.vigo != null) {
                Vigo vigo = config.vigo;
                String text = details;
                if (details == null) {
                    text = "";
                }

                vigo.reportEvent(event, first, second, value, text);
            }
        } catch (Exception e) {
        }

    }

    public void reportEvent(byte event, int first, int second, @Nullable String details) {
        try {
            if (config.vigo != null) {
                Vigo vigo = config.vigo;
                String text = details;
                if (details == null) {
                    text = "";
                }

                vigo.reportEvent(event, first, second, text);
            }
        } catch (Exception e) {
        }
    }

    public void reportEvent(byte event, @Nullable String details) {
        try {
            if (config.vigo != null) {
                Vigo vigo = config.vigo;
                String text = details;
                if (details == null) {
                    text = "";
                }

                vigo.reportEvent(event, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With keepRegistered false the session is removed from config.sessions, even when init was
     * never called; before init, nothing else is done.
     */
    public void stopPlayback(@Nullable Context context, boolean keepRegistered, String stopReason) {
        try {
            if (config.vigo != null) {
                synchronized(Vigo.bufferingStats) {
                    // Only a session still marked as buffering decrements the shared count, so a
                    // second stop cannot decrement it twice.
                    if (this.buffering) {
                        this.buffering = false;
                        --Vigo.bufferingCount;
                        if (Vigo.bufferingCount == 0) {
                            // close the open buffering interval
                            if (Vigo.bufferingStats.second != 0L) {
                                MutablePair pair = Vigo.bufferingStats;
                                // Adds the open interval in milliseconds to the running total:
                                // with second at 10000 and elapsedRealtime at 12500, first grows
                                // by 2500.
                                pair.first = ((Integer) pair.first).intValue() + (int)(SystemClock.elapsedRealtime() - Vigo.bufferingStats.second);
                            }

                            // Zero marks that no interval is open.
                            Vigo.bufferingStats.second = 0L;
                        }
                    }
                }

                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                if (this.flushTimer != null) {
                    this.flushTimer.cancel();
                    this.flushTimer = null;
                    config.tracker.stop();
                }

                if (this.delegate != null) {
                    if (this.getPlayer() != null || this.started)
                        this.delegate.onPlaybackStop(this.duration, this.position);
                    else
                        new ViewQualityReport(0, 0L);

                    // Later report calls then log and skip until a new start creates a delegate.
                    this.delegate = null;
                }

                if (this.playerListener != null) {
                    this.getPlayer().removeListener(this.playerListener);
                }

                this.playerListener = null;
                this.playerRef = null;
            } else {
                Log.debug(TAG, "stop(): init() was not called");
            }

            if (!keepRegistered) {
                synchronized(config.sessions) {
                    config.sessions.remove(this.sessionId);
                }
            }
        } catch (Exception e) {
        }

    }

    public void setHost(Uri uri) {
        try {
            if (this.delegate != null && config.vigo != null) {
                this.delegate.setHost(uri);
            } else {
                Log.debug(TAG, "setHost(): init() was not called");
            }
        } catch (Exception e) {
        }

    }

    /**
     * bitrate is given in bit/s and passed on in kbit/s. For AUDIO the tier comes from
     * toBitrateTier, so 128000 becomes 128 and tier 3; VIDEO, API and VOIP use the height, so 720
     * gives 5. height is narrowed to short. Unlike the other report methods, this one does not
     * catch exceptions.
     */
    public void reportBitrate(ContentType type, boolean auto, int bitrate, int height, long start, long end) {
        VigoDelegate delegate = this.delegate;
        if (delegate != null) {
            byte quality;
            switch (type) {
                case AUDIO:
                    quality = toBitrateTier(bitrate / 1000);
                    break;
                case VIDEO:
                case API:
                case VOIP:
                    quality = toResolutionCode(height);
                    break;
                default:
                    quality = 0;
            }

            StringBuilder log = new StringBuilder();
            String TAG = "vigo.VigoSession";
            log.append("check_format good : bitrate ").append(bitrate / 1000);
            Log.debug(TAG, log.toString());


            if (auto) {
                delegate.onAutoBitrateChange(quality, (short)height, bitrate / 1000, start, end);
            } else {
                delegate.onUserBitrateChange(quality, (short)height, bitrate / 1000, start, end);
            }
        } else {
            Log.debug(TAG, "delegate == null");
        }

    }

    /**
     * Forwards the new source to the delegate, and only logs when the delegate is null or init has
     * not run.
     */
    public void reportBitrateChange(String url, byte quality, short height) {
        try {
            VigoDelegate delegate = this.delegate;
            if (delegate != null && config.vigo != null) {
                StringBuilder logPrint = new StringBuilder();
                String TAG = "vigo.VigoSession";
                logPrint.append("bitrateChange url: ").append(url).append(" quality: ").append(quality);
                Log.debug(TAG, logPrint.toString());
                delegate.onSourceChange(url, quality, height);
            } else {
                Log.debug(TAG, "bitrateChange(): init() was not called");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Flushes every 60 seconds after a 60 second delay, until the playback stops.
     */
    public void startTimer() {
        // Runs once per playback: a second call is ignored while flushTimer exists, and
        // stopPlayback clears it. Timer(true) uses a daemon thread, so it does not keep the JVM
        // alive.
        try {
            if (config.vigo != null && this.flushTimer == null) {
                this.flushTimer = new Timer(true);
                this.flushTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Vigo vigo = config.vigo;
                        if (vigo != null) {
                            vigo.flush();
                        }

                    }
                }, 60000L, 60000L);
                // The tracker started here is stopped by stopPlayback or release.
                config.tracker.start();
                config.vigo.begin(this.key, this.headers);
            }
        } catch (Exception e) {
        }

    }

    VigoDelegate getDelegate() {
        return this.delegate;
    }

    /**
     * Returns null before start, after stopPlayback clears playerRef, or when the referenced
     * player has been collected.
     */
    Player getPlayer() {
        return this.playerRef != null ? (Player)this.playerRef.get() : null;
    }

    /**
     * Stops the playback and removes the session from config.sessions.
     */
    public void stop() {
        this.stopPlayback((Context)null, false, null);
    }

}
