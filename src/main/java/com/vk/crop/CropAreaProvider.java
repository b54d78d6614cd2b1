package com.vk.crop;

import android.graphics.RectF;

/**
 * The crop frame: its corners (X0, Y0) to (X1, Y1) in view coordinates.
 */
public interface CropAreaProvider {
    float getX0();

    float getY0();

    float getX1();

    float getY1();

    float getCropWidth();

    float getCropHeight();

    float getCropAspectRatio();

    float getCenterX();

    float getCenterY();

    /**
     * A new rect on each call, so changing it does not move the frame.
     */
    default RectF getCropRect() {
        return new RectF(getX0(), getY0(), getX1(), getY1());
    }
}
