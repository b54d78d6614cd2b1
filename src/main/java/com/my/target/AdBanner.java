/*
 * Holds the fields shared by ad banners. Public fields are set directly and also have getters.
 * Private fields are reached through setters. NonNull strings start as empty, or as "store" for
 * the navigation type, rather than null. Each banner gets its own stat holder, and closeOnClick
 * starts true.
 */
package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

/**
 * The fields every ad banner has; the public fields are the ones a card copies.
 */
public abstract class AdBanner {
    @NonNull
    public String id = "";
    @NonNull
    public String type = "";
    @Nullable
    public String title;
    @Nullable
    public String description;
    @Nullable
    public String ctaText;
    /**
     * Each banner creates its own StatHolder, so stats are never shared between banners.
     */
    @NonNull
    public StatHolder statHolder = StatHolder.create();
    @Nullable
    public String domain;
    public float rating;
    @NonNull
    public ClickArea clickArea = ClickArea.ALL;
    @NonNull
    public String navigationType = "store";
    @Nullable
    public String trackingLink;
    @Nullable
    public String deeplink;
    @Nullable
    public ImageData primaryImage;
    @Nullable
    public ImageData secondaryImage;
    /**
     * Empty, not null, while no age restriction is set.
     */
    @NonNull
    private String ageRestrictions = "";
    @Nullable
    private String mediaParams;
    /**
     * Both stay 0 until setSize, which getAspectRatio relies on.
     */
    private int width;
    private int height;
    /**
     * A banner closes on click unless setCloseOnClick(false) is called.
     */
    private boolean closeOnClick = true;

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getCtaText() {
        return ctaText;
    }

    @NonNull
    public StatHolder getStatHolder() {
        return statHolder;
    }

    @Nullable
    public String getDomain() {
        return domain;
    }

    public float getRating() {
        return rating;
    }

    @NonNull
    public ClickArea getClickArea() {
        return clickArea;
    }

    /** "store" for an app, "web" for a site. */
    @NonNull
    public String getNavigationType() {
        return navigationType;
    }

    @Nullable
    public String getTrackingLink() {
        return trackingLink;
    }

    @Nullable
    public String getDeeplink() {
        return deeplink;
    }

    @Nullable
    public ImageData getPrimaryImage() {
        return primaryImage;
    }

    @Nullable
    public ImageData getSecondaryImage() {
        return secondaryImage;
    }

    @NonNull
    public String getAgeRestrictions() {
        return ageRestrictions;
    }

    public void setAgeRestrictions(@NonNull String ageRestrictions) {
        this.ageRestrictions = ageRestrictions;
    }

    @Nullable
    public String getMediaParams() {
        return mediaParams;
    }

    public void setMediaParams(@Nullable String mediaParams) {
        this.mediaParams = mediaParams;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width over height, 0 while the size is unknown. */
    public float getAspectRatio() {
        // For example, 1280 by 720 gives about 1.78; a height of 0 or below gives 0 instead of
        // dividing by it.
        return height > 0 ? width / (float) height : 0F;
    }

    public boolean isCloseOnClick() {
        return closeOnClick;
    }

    public void setCloseOnClick(boolean closeOnClick) {
        this.closeOnClick = closeOnClick;
    }
}
