/*
 * TextureView for interstitial video that can capture its current frame as a bitmap.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InterstitialVideoTextureView extends TextureView {
    public InterstitialVideoTextureView(@NonNull Context context) {
        super(context);
    }

    @Nullable
    public final Bitmap getScreenShot() {
        // TextureView.getBitmap returns null while the surface texture is not available.
        return getBitmap(getWidth(), getHeight());
    }
}
