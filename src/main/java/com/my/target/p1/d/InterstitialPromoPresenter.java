/*
 * Drives a promo interstitial's carousel view, which calls back here for video, card, sound, focus
 * and close events. Video lifecycle events send the video banner's stats of that name. Progress
 * reports send each progress stat once playback passes its point, and each card's start stat goes
 * out the first time the card is shown. Clicks, the close button and video completion go to one
 * listener. Pause and resume keep a flag so the video restarts only if it was playing.
 */
package com.my.target.p1.d;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.CarouselContainerView;
import com.my.target.InterstitialPromoView;
import com.my.target.MediaBanner;
import com.my.target.ProgressStat;
import com.my.target.StatHolder;
import com.my.target.StatResolver;
import com.my.target.common.models.VideoData;
import com.my.target.p1.c.a.InterstitialAdCard;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Runs a promo interstitial: plays its video, sends its progress and card stats, and reports
 * clicks, the close and the end of the video.
 */
public final class InterstitialPromoPresenter implements InterstitialPromoView.InterstitialPromoListener {
    /** What a promo presenter reports. */
    public interface Listener {
        /** The banner was clicked. */
        void onBannerClick(@NonNull InterstitialAdPromoBanner banner);

        /** A card was clicked. */
        void onCardClick(@NonNull InterstitialAdCard card);

        /** The close button was pressed. */
        void onCloseClick();

        /** The video played to its end. */
        void onVideoCompleted();
    }

    @NonNull
    private final InterstitialAdPromoBanner banner;
    @NonNull
    private final CarouselContainerView view;
    /**
     * Cards whose shown stat has been sent; the set limits that stat to once per card.
     */
    @NonNull
    private final Set<InterstitialAdCard> shownCards = new HashSet<>();
    @Nullable
    private Listener listener;
    /**
     * Built on the first progress report and used up from the top as playback passes each point.
     */
    @Nullable
    private Stack<ProgressStat> progressStats;
    /**
     * Set from outside, and also set by the first tap that starts the video.
     */
    private boolean autoplay;
    private boolean videoCompleted;
    /**
     * True when a pause stopped a playing video that resume should restart.
     */
    private boolean resumeOnFocus;

    private InterstitialPromoPresenter(@NonNull InterstitialAdPromoBanner banner, @NonNull Context context) {
        this.banner = banner;
        view = new CarouselContainerView(context);
        view.setInterstitialPromoViewListener(this);
        view.setBanner(banner);
        view.setClickArea(banner.getClickArea());
    }

    @NonNull
    public static InterstitialPromoPresenter create(@NonNull InterstitialAdPromoBanner banner, @NonNull Context context) {
        return new InterstitialPromoPresenter(banner, context);
    }

    /** Whether the video starts as soon as the ad is shown. */
    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    public View getView() {
        return view;
    }

    /** Pause. */
    public void pause() {
        // The OR keeps the flag when pause is called again while already paused, for example on
        // focus loss and then on the activity's pause, so one resume still restarts playback.
        resumeOnFocus = view.isVideoPlaying() || resumeOnFocus;
        view.setPaused(true);
    }

    /** Resume, if the video was playing when paused. */
    public void resume() {
        if (resumeOnFocus) {
            resumeOnFocus = false;
            view.setPaused(false);
        }
    }

    /** Stop. */
    public void stop() {
        view.stopVideo();
    }

    /** Whether the back key may close the ad. */
    public boolean canClose() {
        // Closeable banners, finished videos and banners with no video may be closed; otherwise
        // back has to wait for the video to end.
        return banner.isCloseable() || videoCompleted || banner.getVideoBanner() == null;
    }

    /** Destroy. */
    public void destroy() {
        view.destroy();
    }

    @Override
    public void onCloseClick() {
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    @Override
    public void onSoundClick() {
    }

    @Override
    public void onVideoClick() {
        // The first tap on an unfinished, stopped video starts it and sets autoplay, so later
        // taps, and taps while it plays or after it ends, count as banner clicks.
        if (banner.getVideoBanner() != null && !videoCompleted && !view.isVideoPlaying() && !autoplay) {
            autoplay = true;
            view.startVideo();
        } else if (listener != null) {
            listener.onBannerClick(banner);
        }
    }

    @Override
    public void onVideoCompleted() {
        // Setting this lets canClose allow the back key from now on.
        videoCompleted = true;
        MediaBanner<VideoData> video = banner.getVideoBanner();
        if (video != null) {
            StatResolver.sendStats(video.getStatHolder().getStatsByName("complete"), view.getContext());
        }
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }

    @Override
    public void onVideoPause() {
        sendVideoStats("pause");
    }

    @Override
    public void onVideoStart() {
        sendVideoStats("playbackStarted");
    }

    @Override
    public void onCardClick(@NonNull InterstitialAdCard card) {
        if (listener != null) {
            listener.onCardClick(card);
        }
    }

    @Override
    public void onCardsShown(@NonNull List<InterstitialAdCard> cards) {
        for (InterstitialAdCard card : cards) {
            // add returns false for a card already in the set, so repeated reports of the same
            // card send nothing.
            if (shownCards.add(card)) {
                StatResolver.sendStats(card.getStatHolder().getStatsByName("playbackStarted"), view.getContext());
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Starting needs both the local autoplay flag and the banner's own autoplay setting;
        // becoming hidden switches to the end card instead.
        if (isVisible && autoplay && banner.isAutoPlay()) {
            view.startVideo();
        } else if (!isVisible) {
            view.showEndCard();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent and transient losses pause; other focus changes do nothing, and playback
        // is not resumed here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    /** Sends the progress pixels that playback has reached. */
    @Override
    public void onVideoProgress(float position, float duration) {
        MediaBanner<VideoData> video = banner.getVideoBanner();
        if (video == null) {
            return;
        }
        // The stack is built once, using the duration from the first report.
        if (progressStats == null) {
            StatHolder holder = StatHolder.create();
            holder.merge(video.getStatHolder(), duration);
            progressStats = new Stack<>();
            holder.fillProgressStatsSorted(progressStats);
        }
        // The loop needs the earliest point on top of the stack; with points at 5 and 10 seconds
        // and position 7.2, the 5-second stat is popped and sent and the 10-second one waits.
        // Popping sends each stat at most once.
        while (!progressStats.isEmpty() && progressStats.peek().getValue() <= position) {
            StatResolver.sendProgressStats(java.util.Collections.singletonList(progressStats.pop()), view.getContext());
        }
    }

    @Override
    public void onVideoError(@NonNull String message) {
        sendVideoStats("error");
    }

    private void sendVideoStats(@NonNull String name) {
        MediaBanner<VideoData> video = banner.getVideoBanner();
        // Nothing is sent for a banner without a video.
        if (video != null) {
            StatResolver.sendStats(video.getStatHolder().getStatsByName(name), view.getContext());
        }
    }
}
