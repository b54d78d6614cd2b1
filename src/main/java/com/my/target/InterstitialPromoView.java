/*
 * Base layout for promo interstitials, with subclasses supplying the video controls, buttons and
 * card handling. It keeps a single listener that receives all user actions: sound, close and video
 * clicks, forwarded through the buttons wired in setBanner. During measuring it works out portrait
 * or landscape from the offered size and calls setLayoutOrientation when that changes. When
 * attached it reports whether video can play, which needs hardware acceleration. Callers should
 * set the listener before attaching, or that report is missed.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.a.InterstitialAdCard;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;
import com.my.target.core.resources.InterstitialAdResources;

import java.util.List;

public abstract class InterstitialPromoView extends RelativeLayout {
    @NonNull
    protected final EnabledClickListener clickListener;
    /**
     * orientation is fixed at construction; currentOrientation below follows the measured size
     * instead.
     */
    final int orientation;
    @Nullable
    protected InterstitialPromoListener listener;
    /**
     * A value above zero means the banner has a video; it stays unchanged when a later banner has
     * none.
     */
    float aspectRatio;
    static final int viewId = UiUtils.generateViewId();
    @Nullable
    private final Bitmap soundOffIcon;
    @Nullable
    private final Bitmap soundOnIcon;
    /**
     * Starts at 0, so the first measure always calls setLayoutOrientation.
     */
    private int currentOrientation;

    protected InterstitialPromoView(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        UiUtils uiUtils = UiUtils.from(context);
        this.soundOnIcon = InterstitialAdResources.getSoundOnIcon(uiUtils.toPixels(28));
        this.soundOffIcon = InterstitialAdResources.getSoundOffIcon(uiUtils.toPixels(28));
        setBackgroundColor(-1);
        this.clickListener = new EnabledClickListener();
    }

    public abstract void startVideo();

    public abstract void setVideoPosition(int msec);

    public abstract void showBanner(@NonNull InterstitialAdPromoBanner promoBanner);

    /**
     * muted selects the sound-off icon. Nothing happens if the subclass has no sound button.
     */
    public final void setSoundState(boolean muted) {
        IconButton soundButton = getSoundButton();
        if (soundButton != null) {
            if (muted) {
                soundButton.setBitmap(this.soundOffIcon, false);
                soundButton.setContentDescription("sound_off");
            } else {
                soundButton.setBitmap(this.soundOnIcon, false);
                soundButton.setContentDescription("sound_on");
            }
        }
    }

    public abstract void stopVideo();

    public abstract void setPaused(boolean paused);

    public abstract void resumeVideo();

    public abstract void showEndCard();

    public abstract boolean isVideoPlaying();

    public abstract boolean isVideoCompleted();

    public abstract void stopPlayback();

    @Nullable
    protected abstract View getCloseButton();

    @Nullable
    protected abstract IconButton getSoundButton();

    public abstract void hideVideo();

    public abstract void destroy();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean videoCanBePlayed = true;
        // Video rendering needs hardware acceleration, so a video banner on an unaccelerated
        // window is reported as not playable. Banners without video always report true.
        if (this.aspectRatio > 0 && !isHardwareAccelerated()) {
            videoCanBePlayed = false;
        }
        if (this.listener != null) {
            this.listener.onVisibilityChanged(videoCanBePlayed);
        }
    }

    @NonNull
    public int[] getNumbersOfCurrentShowingCards() {
        // The default is no visible cards; subclasses that show cards override this.
        return new int[0];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Orientation codes: 2 is landscape, 1 is portrait. Example: 1080x1920 gives 0.56, so 1. A
        // zero height with nonzero width gives Infinity and so landscape, while 0x0 gives NaN and
        // so portrait.
        float aspect = ((float)View.MeasureSpec.getSize(widthMeasureSpec)) / ((float)View.MeasureSpec.getSize(heightMeasureSpec));
        int newOrientation = aspect > 1.0f ? 2 : 1;
        if (newOrientation != this.currentOrientation) {
            // Runs before super.onMeasure so subclasses can rearrange their children before they
            // are measured.
            setLayoutOrientation(newOrientation);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * getSoundButton and getCloseButton are called here, so subclasses must have created those
     * views before setBanner runs. The sound icon is reset to sound-on.
     */
    public void setBanner(@NonNull InterstitialAdPromoBanner promoBanner) {
        AdBanner videoBanner = promoBanner.getVideoBanner();
        if (videoBanner != null) {
            this.aspectRatio = videoBanner.getAspectRatio();
        }
        IconButton soundButton = getSoundButton();
        if (soundButton != null) {
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (InterstitialPromoView.this.listener != null) {
                        InterstitialPromoView.this.listener.onSoundClick();
                    }
                }
            });
            soundButton.setBitmap(this.soundOnIcon, false);
            soundButton.setContentDescription("sound_on");
        }
        View closeButton = getCloseButton();
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (InterstitialPromoView.this.listener != null) {
                        InterstitialPromoView.this.listener.onCloseClick();
                    }
                }
            });
        }
    }

    public abstract void setClickArea(@NonNull ClickArea clickArea);

    public void setInterstitialPromoViewListener(@Nullable InterstitialPromoListener listener) {
        this.listener = listener;
    }

    protected void setLayoutOrientation(int orientation) {
        // Overrides must call super. If currentOrientation is not updated, this method runs on
        // every measure pass.
        this.currentOrientation = orientation;
    }

    public abstract void setTimeChanged(float timeLeft);

    public interface InterstitialPromoListener extends OnAudioFocusChangeListener, VideoPlayer.VideoPlaybackListener {
        void onCloseClick();

        void onSoundClick();

        void onVideoClick();

        void onVideoCompleted();

        void onVideoPause();

        void onVideoStart();

        void onCardClick(@NonNull InterstitialAdCard promoCard);

        void onCardsShown(@NonNull List<InterstitialAdCard> list);

        void onVisibilityChanged(boolean isVisible);
    }

    public final class EnabledClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Clicks on disabled views are ignored.
            if (view.isEnabled() && InterstitialPromoView.this.listener != null) {
                InterstitialPromoView.this.listener.onVideoClick();
            }
        }
    }
}
