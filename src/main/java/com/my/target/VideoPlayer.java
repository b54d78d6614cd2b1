/*
 * Plays one video source through a MediaPlayer onto a texture view's surface, and reports
 * progress, completion and errors to one listener. play starts asynchronous preparation. When
 * preparation finishes, the prepared callback calls resume, which starts playback and posts a
 * progress task on the main looper that reports every 200 ms while the player is playing. The
 * prepared and completed flags gate resume, pause, seekTo and isPlaying. The surface follows the
 * texture view's lifecycle through the surface texture callbacks.
 */
package com.my.target;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Plays an ad's video on a texture view and reports its progress every 200 ms.
 */
public final class VideoPlayer implements TextureView.SurfaceTextureListener {
    /** What playback reports. */
    public interface VideoPlaybackListener {
        /**
         * Position and duration are given in seconds, converted from the player's milliseconds.
         */
        void onVideoProgress(float position, float duration);

        void onVideoCompleted();

        void onVideoError(@NonNull String message);
    }

    @NonNull
    private final MediaPlayer player = new MediaPlayer();
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final VideoPlaybackListener listener;
    @NonNull
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while the player is playing, so it stops on its own
            // after a pause or at the end; for example, 1500 ms of 30000 ms is reported as 1.5 of
            // 30.
            if (player.isPlaying()) {
                listener.onVideoProgress(player.getCurrentPosition() / 1000F, player.getDuration() / 1000F);
                handler.postDelayed(this, 200);
            }
        }
    };
    private boolean prepared;
    private boolean completed;

    public VideoPlayer(@NonNull InterstitialVideoTextureView textureView, @NonNull VideoPlaybackListener listener) {
        this.listener = listener;
        textureView.setSurfaceTextureListener(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts as soon as preparation finishes, with no separate start call.
                prepared = true;
                resume();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Marking completion makes later resume calls do nothing, so the video is not
                // restarted from its end.
                completed = true;
                handler.removeCallbacks(progressTask);
                VideoPlayer.this.listener.onVideoCompleted();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                VideoPlayer.this.listener.onVideoError("playback error " + what);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
    }

    /** Starts the file at the local path or address. */
    public void play(@NonNull String source) {
        try {
            // Any exception here, including one from a player that is no longer idle, is reported
            // through onVideoError rather than thrown.
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onVideoError("cannot play " + source);
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        // Removed even when nothing is playing, so no progress report arrives after a pause.
        handler.removeCallbacks(progressTask);
    }

    public void resume() {
        if (prepared && !completed) {
            player.start();
            handler.post(progressTask);
        }
    }

    public void seekTo(int milliseconds) {
        // Ignored until preparation has finished.
        if (prepared) {
            player.seekTo(milliseconds);
        }
    }

    public void setMuted(boolean muted) {
        float volume = muted ? 0F : 1F;
        player.setVolume(volume, volume);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void destroy() {
        handler.removeCallbacks(progressTask);
        // After release the player cannot be used again, so this is the last call on this object.
        player.release();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // Playback has no picture until the texture view's surface exists and is attached here.
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        player.setSurface(null);
        // Returning true lets the texture view release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@Nullable SurfaceTexture surface) {
    }
}
