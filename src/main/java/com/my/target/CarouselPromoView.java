/*
 * Lays out a promo interstitial as a full-size column under the close and sound buttons. The
 * column holds a media area with image, video texture and countdown, then the title, description,
 * button and card recycler. setBanner fills all of it from the banner and schedules the close
 * button. startVideo creates one VideoPlayer and swaps the image for the texture, and the player
 * reports back through the VideoPlaybackListener methods, which update the countdown and switch to
 * the end card. player is null until startVideo and again after stopPlayback or destroy. Video
 * events reach the listener only while the view has a parent.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;

/**
 * A promo interstitial: video or image, texts, call-to-action and a row of cards, with close and
 * sound buttons; the close button shows after the banner's delay.
 */
public abstract class CarouselPromoView extends InterstitialPromoView implements VideoPlayer.VideoPlaybackListener {
    @NonNull
    private final PromoRecyclerView recycler;
    @NonNull
    private final InterstitialVideoTextureView textureView;
    @NonNull
    private final SmartImageView imageView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView descriptionView;
    @NonNull
    private final TextView timerView;
    @NonNull
    private final Button ctaButton;
    @NonNull
    private final IconButton closeButton;
    @NonNull
    private final IconButton soundButton;
    @Nullable
    private InterstitialAdPromoBanner banner;
    @Nullable
    private VideoPlayer player;
    /**
     * Sound state that outlives any one player: the sound button toggles it and startVideo applies
     * it to each new player.
     */
    private boolean muted;

    protected CarouselPromoView(@NonNull Context context, int orientation, @NonNull PromoRecyclerView recycler) {
        super(context, orientation);
        this.recycler = recycler;
        UiUtils uiUtils = UiUtils.from(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout media = new FrameLayout(context);
        textureView = new InterstitialVideoTextureView(context);
        imageView = new SmartImageView(context);
        timerView = new TextView(context);
        timerView.setTextColor(Color.WHITE);
        // Image, texture and timer overlap in one FrameLayout, with the later-added texture drawn
        // over the image and the timer in the bottom end corner.
        media.addView(imageView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        media.addView(textureView, new FrameLayout.LayoutParams(-1, -1));
        media.addView(timerView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        // The texture starts hidden; startVideo shows it and hideVideo hides it again.
        textureView.setVisibility(GONE);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        ctaButton = new Button(context);
        // A height of 0 with weight 1 gives the media area all the height that the texts, button
        // and cards leave.
        column.addView(media, new LinearLayout.LayoutParams(-1, 0, 1F));
        column.addView(titleView);
        column.addView(descriptionView);
        column.addView(ctaButton);
        column.addView(recycler, new LinearLayout.LayoutParams(-1, -2));
        addView(column, new RelativeLayout.LayoutParams(-1, -1));
        closeButton = new IconButton(context);
        closeButton.setContentDescription("Close");
        closeButton.setBitmap(BaseResources.getCloseIcon(uiUtils.toPixels(28)), false);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-2, -2);
        // The close button sits at the parent's right edge and, being added after the column, is
        // drawn over it.
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        addView(closeButton, closeParams);
        soundButton = new IconButton(context);
        soundButton.setVisibility(GONE);
        addView(soundButton, new RelativeLayout.LayoutParams(-2, -2));
        // The media area, title and button share the inherited click listener, and setClickArea
        // can disable the first two.
        media.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        ctaButton.setOnClickListener(clickListener);
    }

    @Override
    public void setBanner(@NonNull final InterstitialAdPromoBanner promoBanner) {
        super.setBanner(promoBanner);
        banner = promoBanner;
        setBackgroundColor(promoBanner.getBackgroundColor());
        titleView.setText(promoBanner.getTitle());
        titleView.setTextColor(promoBanner.getTextColor());
        descriptionView.setText(promoBanner.getDescription());
        descriptionView.setTextColor(promoBanner.getTextColor());
        ctaButton.setText(promoBanner.getCtaText());
        ctaButton.setTextColor(promoBanner.getCtaTextColor());
        ctaButton.setBackgroundColor(promoBanner.getButtonColor());
        // The primary image is used when present, otherwise getImage3; with neither, the image
        // view keeps whatever it already showed.
        ImageData image = promoBanner.getPrimaryImage() != null ? promoBanner.getPrimaryImage() : promoBanner.getImage3();
        if (image != null) {
            imageView.setImageData(image);
        }
        // With no cards the recycler is hidden and receives no cards.
        if (promoBanner.getCards().isEmpty()) {
            recycler.setVisibility(GONE);
        } else {
            recycler.setCards(promoBanner.getCards());
        }
        // The sound control shows only for banners that have a video banner.
        soundButton.setVisibility(promoBanner.getVideoBanner() != null ? VISIBLE : GONE);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips even when no player exists yet, so a later startVideo starts in
                // the chosen state.
                muted = !muted;
                if (player != null) {
                    player.setMuted(muted);
                }
                setSoundState(muted);
                if (listener != null) {
                    listener.onSoundClick();
                }
            }
        });
        // A banner that is not closeable gets no close button. With a positive delay in seconds,
        // the button is hidden and shown after delay times 1000 ms, so 2.5 gives 2500 ms. A zero
        // delay leaves its visibility as it was.
        if (!promoBanner.isCloseable()) {
            closeButton.setVisibility(GONE);
        } else if (promoBanner.getCloseDelay() > 0) {
            closeButton.setVisibility(GONE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(VISIBLE);
                }
            }, (long) (promoBanner.getCloseDelay() * 1000));
        }
    }

    @Override
    public void setInterstitialPromoViewListener(@Nullable InterstitialPromoListener listener) {
        super.setInterstitialPromoViewListener(listener);
        recycler.setPromoListener(listener);
    }

    @Override
    public void startVideo() {
        // Nothing happens without video data or while a player exists, so repeated calls start
        // playback once until stopPlayback clears the player.
        MediaBanner<VideoData> video = banner == null ? null : banner.getVideoBanner();
        VideoData data = video == null ? null : video.getMediaData();
        if (data == null || player != null) {
            return;
        }
        textureView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        player = new VideoPlayer(textureView, this);
        player.setMuted(muted);
        // Media data that holds its content in getData is played from it in preference to its URL.
        player.play(data.getData() != null ? data.getData() : data.getUrl());
        if (listener != null && getParent() != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void setVideoPosition(int milliseconds) {
        if (player != null) {
            player.seekTo(milliseconds);
        }
    }

    @Override
    public void showBanner(@NonNull InterstitialAdPromoBanner promoBanner) {
        setBanner(promoBanner);
    }

    @Override
    public void stopVideo() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        // Without a player, pause and resume are ignored, and only a pause notifies the listener.
        if (player == null) {
            return;
        }
        if (paused) {
            player.pause();
            if (listener != null && getParent() != null) {
                listener.onVideoPause();
            }
        } else {
            player.resume();
        }
    }

    @Override
    public void resumeVideo() {
        setPaused(false);
    }

    @Override
    public void showEndCard() {
        // The end card shows the image in place of the video. For closeable banners the close
        // button is forced visible, even before any close delay has run out.
        hideVideo();
        if (banner != null && banner.isCloseable()) {
            closeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isVideoPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isVideoCompleted() {
        return player != null && player.isCompleted();
    }

    @Override
    public void stopPlayback() {
        // Clearing the field after destroy lets startVideo build a fresh player.
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    @Nullable
    @Override
    protected View getCloseButton() {
        return closeButton;
    }

    @Nullable
    @Override
    protected IconButton getSoundButton() {
        return soundButton;
    }

    @Override
    public void hideVideo() {
        textureView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        timerView.setText(null);
    }

    @Override
    public void destroy() {
        stopPlayback();
    }

    @Override
    public void setClickArea(@NonNull ClickArea clickArea) {
        // With CTA_ONLY, the title and the media area are disabled and stop taking clicks, while
        // the button stays enabled.
        titleView.setEnabled(clickArea.wholeArea);
        ((View) textureView.getParent()).setEnabled(clickArea.wholeArea);
    }

    @Override
    public void setTimeChanged(float timeLeft) {
        // Time left is rounded up, so 3.2 shows 4, and 0 or less clears the text.
        timerView.setText(timeLeft > 0 ? Integer.toString((int) Math.ceil(timeLeft)) : null);
    }

    @NonNull
    @Override
    public int[] getNumbersOfCurrentShowingCards() {
        return recycler.getVisibleCardNumbers();
    }

    @Override
    public void onVideoProgress(float position, float duration) {
        // The countdown is duration minus position in the player's units: position 12.5 of 30
        // leaves 17.5, shown as 18.
        setTimeChanged(duration - position);
        if (listener != null && getParent() != null) {
            listener.onVideoProgress(position, duration);
        }
    }

    @Override
    public void onVideoCompleted() {
        // The player is kept after completion so isVideoCompleted can still report it.
        showEndCard();
        if (listener != null && getParent() != null) {
            listener.onVideoCompleted();
        }
    }

    @Override
    public void onVideoError(@NonNull String message) {
        // The failed player is destroyed first, so isVideoPlaying returns false and a later
        // startVideo may build a new one.
        stopPlayback();
        showEndCard();
        if (listener != null && getParent() != null) {
            listener.onVideoError(message);
        }
    }
}
