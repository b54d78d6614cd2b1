/*
 * Full-screen image interstitial view. It shows one picture centred in the view, with the close
 * button pinned to the picture's top-right corner and an optional age label near its top-left
 * corner. setImages stores a landscape and a portrait image. The view shows whichever one matches
 * the current display shape, and picks again whenever the configuration changes.
 */
package com.my.target;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

public final class InterstitialImageView extends RelativeLayout {
    @NonNull
    private final IconButton closeButton;
    @NonNull
    private final RelativeLayout.LayoutParams closeButtonParams;
    @NonNull
    private final BorderedTextView ageRestrictionsView;
    @NonNull
    private final SmartImageView imageView;
    @NonNull
    private final android.widget.RelativeLayout.LayoutParams imageViewParams;
    @NonNull
    private final UiUtils uiUtils;
    /**
     * One shared id for every instance; the close button and age label rules refer to it to align
     * with the image.
     */
    private static final int imageViewId = UiUtils.generateViewId();
    @Nullable
    private ImageData landscapeImage;
    @Nullable
    private ImageData portraitImage;

    public InterstitialImageView(Context context) {
        super(context);
        setBackgroundColor(0);
        this.uiUtils = UiUtils.from(context);
        this.imageView = new SmartImageView(context);
        this.imageView.setId(imageViewId);
        // -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT.
        this.imageViewParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        this.imageViewParams.addRule(13);
        this.imageView.setLayoutParams(this.imageViewParams);
        addView(this.imageView);
        this.closeButton = new IconButton(context);
        // The default close icon is 28 dp (unit 1 is dip), converted to pixels for this screen.
        this.closeButton.setBitmap(BaseResources.getCloseIcon((int)TypedValue.applyDimension(1, 28.0f, context.getResources().getDisplayMetrics())), false);
        this.closeButtonParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 7 and 6 (ALIGN_RIGHT, ALIGN_TOP) put the button's top-right corner on the image's
        // top-right corner.
        this.closeButtonParams.addRule(7, imageViewId);
        this.closeButtonParams.addRule(6, imageViewId);
        this.closeButton.setLayoutParams(this.closeButtonParams);
        this.ageRestrictionsView = new BorderedTextView(context);
        addView(this.closeButton);
        addView(this.ageRestrictionsView);
    }

    /**
     * Chooses the image by display ratio: 1920x1080 gives 1.78 and picks landscape, 1080x1920
     * gives 0.56 and picks portrait.
     */
    private void updateImage() {
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService("window");
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            float screenRatio = ((float)display.getWidth()) / ((float)display.getHeight());
            ImageData image = screenRatio > 1.0f ? this.landscapeImage : this.portraitImage;
            // A missing preferred image falls back to landscape, then portrait. If both are null,
            // the current image is left as it is.
            if (image == null) {
                image = this.landscapeImage;
                if (image == null) image = this.portraitImage;
            }
            if (image == null) return;
            this.imageView.setImageData(image);
        }
    }

    /**
     * The close bitmap replaces the default icon only when one is given and already has a bitmap.
     * The image is chosen right away here.
     */
    public final void setImages(@Nullable ImageData landScapeImageData, @Nullable ImageData portraitImageData, @Nullable ImageData closeImageData) {
        this.landscapeImage = landScapeImageData;
        this.portraitImage = portraitImageData;
        Bitmap closeBitmap;
        if (closeImageData != null) {
            closeBitmap = closeImageData.getBitmap();
        } else {
            closeBitmap = null;
        }
        // close button
        if (closeBitmap != null) {
            this.closeButton.setBitmap(closeBitmap, true);
            this.closeButtonParams.leftMargin = -this.closeButton.getMeasuredWidth();
            this.closeButtonParams.bottomMargin = -this.closeButton.getMeasuredWidth();
        }
        updateImage();
    }

    @NonNull
    public final IconButton getCloseButton() {
        return this.closeButton;
    }

    @NonNull
    public final ImageView getImageView() {
        return this.imageView;
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can change the display ratio, so the image is picked again.
        updateImage();
    }

    public final void setAgeRestrictions(@NonNull String rating) {
        this.ageRestrictionsView.setBorder(1, Color.GRAY);
        this.ageRestrictionsView.setPadding(this.uiUtils.toPixels(2), 0, 0, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        int dp10 = this.uiUtils.toPixels(10);
        lp.topMargin = dp10;
        lp.leftMargin = dp10;
        // Rules 5 and 6 (ALIGN_LEFT, ALIGN_TOP) place the label 10 dp inside the image's top-left
        // corner.
        lp.addRule(5, imageViewId);
        lp.addRule(6, imageViewId);
        this.ageRestrictionsView.setLayoutParams(lp);
        this.ageRestrictionsView.setTextColor(-1118482);
        this.ageRestrictionsView.setBorderWithRadius(1, -1118482, this.uiUtils.toPixels(3));
        // The background is black at alpha 102 out of 255, about 40% opacity.
        this.ageRestrictionsView.setBackgroundColor(Color.HSVToColor(102, new float[]{0.0f,0.0f,0.0f}));
        this.ageRestrictionsView.setText(rating);
    }
}
