package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

/**
 * The fields every ad banner has; the short public fields are the ones a card copies.
 */
public abstract class AdBanner {
    @NonNull
    public String c = "";
    @NonNull
    public String l = "";
    @Nullable
    public String x;
    @Nullable
    public String y;
    @Nullable
    public String r;
    @NonNull
    public StatHolder q = StatHolder.create();
    @Nullable
    public String p;
    public float z;
    @NonNull
    public ClickArea o = ClickArea.o;
    @NonNull
    public String g = "store";
    @Nullable
    public String h;
    @Nullable
    public String k;
    @Nullable
    public ImageData i;
    @Nullable
    public ImageData j;
    @NonNull
    private String ageRestrictions = "";
    @Nullable
    private String mediaParams;
    private int width;
    private int height;
    private boolean closeOnClick = true;

    @NonNull
    public String getId() {
        return c;
    }

    @NonNull
    public String getType() {
        return l;
    }

    @Nullable
    public String getTitle() {
        return x;
    }

    @Nullable
    public String getDescription() {
        return y;
    }

    @Nullable
    public String getCtaText() {
        return r;
    }

    @NonNull
    public StatHolder getStatHolder() {
        return q;
    }

    @Nullable
    public String getDomain() {
        return p;
    }

    public float getRating() {
        return z;
    }

    @NonNull
    public ClickArea getClickArea() {
        return o;
    }

    /** "store" for an app, "web" for a site. */
    @NonNull
    public String getNavigationType() {
        return g;
    }

    @Nullable
    public String getTrackingLink() {
        return h;
    }

    @Nullable
    public String getDeeplink() {
        return k;
    }

    @Nullable
    public ImageData getPrimaryImage() {
        return i;
    }

    @Nullable
    public ImageData getSecondaryImage() {
        return j;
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
        return height > 0 ? width / (float) height : 0F;
    }

    public boolean isCloseOnClick() {
        return closeOnClick;
    }

    public void setCloseOnClick(boolean closeOnClick) {
        this.closeOnClick = closeOnClick;
    }
}
