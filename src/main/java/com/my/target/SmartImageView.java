/*
 * Shows an ad image and, until its bitmap arrives, sizes itself from the image's known width and
 * height, so the view has its final shape early. setImageData records that size and either shows
 * the bitmap at once or starts a background load through ImageLoader.
 */
package com.my.target;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.my.target.common.models.ImageData;

/**
 * An image view that keeps the aspect of its image, or of the placeholder size before the image
 * arrives.
 */
public class SmartImageView extends ImageView {
    private int placeholderWidth;
    private int placeholderHeight;

    public SmartImageView(@NonNull Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public void setPlaceholderWidth(int width) {
        this.placeholderWidth = width;
    }

    public void setPlaceholderHeight(int height) {
        this.placeholderHeight = height;
    }

    public void setImageData(@NonNull ImageData image) {
        // The image's own size replaces any placeholder size set earlier through the setters.
        placeholderWidth = image.getWidth();
        placeholderHeight = image.getHeight();
        if (image.getBitmap() != null) {
            setImageBitmap(image.getBitmap());
        } else {
            ImageLoader.loadImage(image, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a drawable is set, or when either placeholder side is not positive, normal
        // ImageView measuring with adjusted bounds applies.
        if (getDrawable() != null || placeholderWidth <= 0 || placeholderHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = placeholderWidth;
        }
        // For example, with a 320x180 placeholder, an exact width of 640 and at most 300 in
        // height, the fitted height is 360. That is too tall, so the width becomes 300*320/180 =
        // 533 in integer division, with a height of 300.
        int fittedHeight = width * placeholderHeight / placeholderWidth;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && fittedHeight > height) {
            width = height * placeholderWidth / placeholderHeight;
            fittedHeight = height;
        }
        setMeasuredDimension(width, fittedHeight);
    }
}
