/*
 * Holds one image's address and declared width and height, fixed at creation through newImage,
 * plus a bitmap slot that stays null until a loaded image is stored with setBitmap.
 */
package com.my.target.common.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An ad image: its address, its declared size and, once loaded, its bitmap.
 */
public final class ImageData {
    @NonNull
    private final String url;
    private final int width;
    private final int height;
    /**
     * Null until set; setBitmap(null) clears it again.
     */
    @Nullable
    private Bitmap bitmap;

    private ImageData(@NonNull String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @NonNull
    public static ImageData newImage(@NonNull String url, int width, int height) {
        return new ImageData(url, width, height);
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
