/*
 * A pager page that plays one local video on tap and reports its progress through
 * NotificationCenter. A full-size click overlay calls togglePlayback, which creates the video view
 * only when first needed and then starts or pauses it. Once playback is prepared or started,
 * progressRunnable posts PlaybackProgress as event 3 on the main looper. Events 6, 7 and 8 pause,
 * resume or seek only when their account argument equals pageIndex. Event 2, losing window focus
 * and detaching all release the video view. Every path checks videoView for null, because release
 * can clear it at any time.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import b.h.g.l.NotificationCenter;
import b.h.g.l.NotificationListener;

import com.vk.attachpicker.Picker;
import com.vk.media.player.video.view.SystemVideoView;
import com.vtosters.lite.R;

public class PagerVideoPlayer extends FrameLayout implements NotificationListener {

    /**
     * Only the Uri's encoded path is kept, so any scheme, authority or query is dropped before it
     * reaches setVideoPath.
     */
    private final String videoPath;
    private final int pageIndex;
    private final @Nullable PlaybackCallback callback;

    /**
     * Bound to the main looper, so progressRunnable always runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageView playIcon;
    private FrameLayout videoContainer;
    private SystemVideoView videoView;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView == null) {
                return;
            }
            // The fraction is position over duration; 1500 of 6000 ms gives 0.25. With a zero
            // duration the float division yields NaN or infinity instead of throwing.
            float progress = (float) videoView.getCurrentPosition() / videoView.getDuration();
            PlaybackProgress playbackProgress = new PlaybackProgress(videoView.getCurrentPosition(),
                    videoView.getDuration(), progress, pageIndex);
            NotificationCenter.getInstance().sendEvent(3, playbackProgress);

            // The loop reposts itself every 16 ms, about once per 60 Hz frame, only while
            // videoView.isPlaying() is true. Once that turns false the loop ends by itself.
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 16);
            }
        }
    };

    public PagerVideoPlayer(Context context, Uri videoUri, int itemIndex, @Nullable PlaybackCallback callback) {
        super(context);
        videoPath = videoUri.getEncodedPath();
        pageIndex = itemIndex;
        this.callback = callback;
        setupViews(context);
    }

    private void setupViews(Context context) {
        videoContainer = new FrameLayout(context);
        addView(videoContainer);

        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.ic_video_play_48);

        LayoutParams playIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playIconParams.gravity = Gravity.CENTER;
        addView(playIcon, playIconParams);

        // Added last with FrameLayout's default match-parent params, so it sits above the
        // container and icon and catches taps anywhere on the page.
        View clickHandler = new View(getContext());
        addView(clickHandler);

        clickHandler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    /**
     * Idempotent: only the first call after construction or a release builds a view. Later calls
     * reuse it.
     */
    private void createVideoView() {
        if (videoView == null) {
            videoView = new SystemVideoView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            videoContainer.addView(videoView, params);
            videoView.setVideoPath(videoPath);
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startProgressTracking();
                    // Posted to the UI thread, so videoView is checked again: a release between
                    // prepare and this run leaves it null.
                    Picker.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView != null) {
                                videoView.seekTo(1);
                            }
                        }
                    });
                }
            });
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The icon comes back on completion, but progress posting stops only because
                    // videoView.isPlaying() turns false.
                    playIcon.setVisibility(VISIBLE);
                    NotificationCenter.getInstance().sendEvent(5, pageIndex);
                }
            });
        }
    }

    /**
     * Sends event 5 and shows the icon even when no view exists. Setting videoView to null also
     * ends any pending progress loop at its null check, and the next tap builds a new view.
     */
    private void releaseVideoView() {
        NotificationCenter.getInstance().sendEvent(5, pageIndex);
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView = null;
            videoContainer.removeAllViews();
        }
        playIcon.setVisibility(VISIBLE);
    }

    private void startProgressTracking() {
        NotificationCenter.getInstance().sendEvent(4, pageIndex);
        handler.post(progressRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNotifications();
    }

    /**
     * Runs on every attach, so the icon is visible again after a detach and reattach.
     */
    private void registerNotifications() {
        NotificationCenter.getInstance().register(2, this);
        NotificationCenter.getInstance().register(6, pauseListener);
        NotificationCenter.getInstance().register(7, resumeListener);
        NotificationCenter.getInstance().register(8, seekListener);

        playIcon.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The callback hears onPause before the view is released. Unregistering comes before
        // super, so no events reach this view after it leaves the window.
        if (callback != null) {
            callback.onPause();
        }
        releaseVideoView();
        NotificationCenter.getInstance().unregister(this);
        NotificationCenter.getInstance().unregister(pauseListener);
        NotificationCenter.getInstance().unregister(resumeListener);
        NotificationCenter.getInstance().unregister(seekListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onNotification(int id, int account, Object args) {
        releaseVideoView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (!hasWindowFocus) {
            releaseVideoView();
        }
    }

    /**
     * Creating first means the very first tap both builds the view and calls start. The null check
     * only guards against creation leaving it unset.
     */
    private void togglePlayback() {
        createVideoView();
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
            playIcon.setVisibility(VISIBLE);
            NotificationCenter.getInstance().sendEvent(5, pageIndex);

            if (callback != null) {
                callback.onPause();
            }
        } else {
            videoView.start();
            playIcon.setVisibility(INVISIBLE);
            startProgressTracking();

            if (callback != null) {
                callback.onPlay();
            }
        }
    }

    /**
     * Unlike completion, an external pause removes the queued runnable explicitly, so progress
     * events stop at once.
     */
    private final NotificationListener pauseListener = new NotificationListener() {
        @Override
        public void onNotification(int id, int account, Object args) {
            if (videoView != null && account == pageIndex) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
            }
        }
    };

    private final NotificationListener resumeListener = new NotificationListener() {
        @Override
        public void onNotification(int id, int account, Object args) {
            if (videoView != null && account == pageIndex) {
                videoView.start();
                startProgressTracking();
            }
        }
    };

    private final NotificationListener<Float> seekListener = new NotificationListener<Float>() {
        @Override
        public void onNotification(int id, int account, Float progress) {
            if (videoView != null && account == pageIndex) {
                // Maps a 0 to 1 fraction to milliseconds: 0.5 of a 6000 ms video seeks to 3000.
                videoView.seekTo((int)(progress * videoView.getDuration()));
            }
        }
    };

    /**
     * Immutable payload of event 3, carrying pageIndex so receivers can tell which page reported.
     */
    public static class PlaybackProgress {
        public final int position;
        public final int duration;
        public final float progress;
        public final int pageIndex;

        public PlaybackProgress(int position, int duration, float progress, int pageIndex) {
            this.position = position;
            this.duration = duration;
            this.progress = progress;
            this.pageIndex = pageIndex;
        }
    }

    public interface PlaybackCallback {
        void onPlay();
        void onPause();
    }
}
