package com.my.target.p1.c.a;

import androidx.annotation.Nullable;

import com.my.target.AdBanner;
import com.my.target.ClickArea;
import com.my.target.common.models.ImageData;

/**
 * Interstitial viewable banner section
 */
public abstract class InterstitialAdBanner extends AdBanner {
    /**
     * Seconds, as used by the presenter: values above zero delay the close button, zero or less
     * shows it at once.
     */
    private float closeDelay;
    @Nullable
    private ImageData image;
    /**
     * Both flags default to true until a parser or caller sets them.
     */
    private boolean closeable = true;
    private boolean autoPlay = true;

    protected InterstitialAdBanner() {
        // Every interstitial banner starts with the same click area; subclasses inherit this
        // default.
        this.clickArea = ClickArea.ALL;
    }

    /**
     * Get close delay (before permission to close banner)
     *
     * @return close delay value
     */
    public float getCloseDelay() {
        return this.closeDelay;
    }

    /**
     * Get banner image
     *
     * @return {@link ImageData} instance or null
     */
    @Nullable
    public ImageData getImage() {
        return this.image;
    }

    /**
     * Check closeable flag
     *
     * @return closeable flag value
     */
    public boolean isCloseable() {
        return this.closeable;
    }

    /**
     * Check autoplay flag
     *
     * @return autoplay flag value
     */
    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Set close delay value for banner
     *
     * @param closeDelay close button appearence delay (seconds)
     */
    public void setCloseDelay(float closeDelay) {
        // Not validated; negative values behave like zero in the html presenter.
        this.closeDelay = closeDelay;
    }

    /**
     * Set banner image
     *
     * @param image {@link ImageData} instance
     */
    public void setImage(@Nullable ImageData image) {
        this.image = image;
    }

    /**
     * Set closeable flag
     *
     * @param closeable closeable flag value
     */
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    /**
     * Set autoplay flag
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
