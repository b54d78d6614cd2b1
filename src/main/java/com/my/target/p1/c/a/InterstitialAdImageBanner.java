/*
 * Holds the pictures of an image interstitial: an ordered list of images, a separate carousel
 * list, an icon and a second image. The two lists grow only through the add methods, and their
 * getters return copies, so callers can read them but cannot change what the banner stores.
 */
package com.my.target.p1.c.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial image banner primitive
 */
public final class InterstitialAdImageBanner extends InterstitialAdBanner {
    /**
     * Both lists are final and start empty; they are never replaced, only appended to.
     */
    @NonNull
    private final List<ImageData> images = new ArrayList<>();
    @NonNull
    private final List<ImageData> carouselImages = new ArrayList<>();
    @Nullable
    private ImageData icon;
    @Nullable
    private ImageData image2;

    private InterstitialAdImageBanner() {
    }

    @NonNull
    public static InterstitialAdImageBanner create() {
        return new InterstitialAdImageBanner();
    }

    @NonNull
    public final List<ImageData> getCarouselImages() {
        // Each call builds a new list, so adding or removing on the result leaves the stored
        // carousel untouched.
        return new ArrayList<>(this.carouselImages);
    }

    @Nullable
    public final ImageData getImage2() {
        return this.image2;
    }

    @Nullable
    public final ImageData getIcon() {
        return this.icon;
    }

    @NonNull
    public final List<ImageData> getImages() {
        return new ArrayList<>(this.images);
    }

    public final void addCarouselImage(@NonNull ImageData image) {
        this.carouselImages.add(image);
    }

    /**
     * Images keep the order of the calls, and adding the same image twice stores it twice.
     */
    public final void addImage(@NonNull ImageData image) {
        this.images.add(image);
    }

    public final void setImage2(@Nullable ImageData image2) {
        this.image2 = image2;
    }

    public final void setIcon(@Nullable ImageData icon) {
        this.icon = icon;
    }
}
