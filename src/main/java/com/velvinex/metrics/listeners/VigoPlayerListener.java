/*
 * Turns player callbacks into calls on the session's delegate, and does nothing while the delegate
 * is null. A playing flag drops repeated isPlaying values. A started flag makes only the first
 * start report onPlaybackStart, and later starts report a resume. Buffering changes also update
 * Vigo's static counters.
 */
package com.velvinex.metrics.listeners;

import android.os.SystemClock;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.velvinex.metrics.Vigo;
import com.velvinex.metrics.VigoDelegate;
import com.velvinex.metrics.VigoSession;

/**
 * Reports one playback's player changes to its session: start, buffering, pause, resume, seek
 * and error. Add it to the player that plays the session's content.
 */
public class VigoPlayerListener implements Player.Listener {
    private final VigoSession session;
    private boolean playing;
    private boolean started;

    public VigoPlayerListener(VigoSession session) {
        this.session = session;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        VigoDelegate delegate = session.delegate;
        if (delegate == null) {
            return;
        }
        // Only the buffering and ready states change buffering; idle and ended leave it as it is.
        if (state == Player.STATE_BUFFERING) {
            setBuffering(true);
            delegate.onBufferingStart(session.duration, session.position);
        } else if (state == Player.STATE_READY) {
            setBuffering(false);
            delegate.onBufferingEnd(session.duration, session.position);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        VigoDelegate delegate = session.delegate;
        if (delegate == null || isPlaying == playing) {
            return;
        }
        playing = isPlaying;
        if (!isPlaying) {
            delegate.onPause(session.duration, session.position);
        } else if (started) {
            delegate.onResumePlayback(session.duration, session.position, false);
        } else {
            started = true;
            delegate.onPlaybackStart();
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        VigoDelegate delegate = session.delegate;
        // Only seeks are reported. The session position is set first, so the delegate reads the
        // new position.
        if (delegate != null && reason == Player.DISCONTINUITY_REASON_SEEK) {
            session.position = newPosition.positionMs;
            delegate.onSeek(newPosition.positionMs, session.duration, oldPosition.positionMs);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        VigoDelegate delegate = session.delegate;
        if (delegate != null) {
            delegate.onError(error.errorCode, 0);
        }
    }

    /**
     * The counter spans all sessions. The interval opens when the first session starts buffering
     * and closes when the last one stops, so overlapping buffering counts once. If A buffers from
     * 1000 to 3000 ms and B from 2000 to 5000 ms, 4000 is added.
     */
    private void setBuffering(boolean buffering) {
        synchronized (Vigo.bufferingStats) {
            // Returning on no change keeps repeated buffering or ready callbacks from skewing the
            // counter.
            if (session.buffering == buffering) {
                return;
            }
            session.buffering = buffering;
            if (buffering) {
                if (Vigo.bufferingCount++ == 0) {
                    Vigo.bufferingStats.second = SystemClock.elapsedRealtime();
                }
            } else if (--Vigo.bufferingCount == 0) {
                Vigo.bufferingStats.first += (int) (SystemClock.elapsedRealtime() - Vigo.bufferingStats.second);
                Vigo.bufferingStats.second = 0L;
            }
        }
    }
}
