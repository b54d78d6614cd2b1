/*
 * Draws the SDK's icons into new square bitmaps with Canvas and Paint. getCloseIcon gets its
 * bitmap from newIcon, which returns null for a size of zero or less or when memory runs out, and
 * paints with anti-aliased paints from newPaint. Callers must handle a null icon.
 */
package com.my.target;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.Nullable;

/**
 * The SDK's icons, drawn as plain shapes.
 */
public class BaseResources {
    protected BaseResources() {
    }

    /** A white cross in a dark circle, size pixels square. */
    @Nullable
    public static Bitmap getCloseIcon(int size) {
        Bitmap bitmap = newIcon(size);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // Half-transparent black fill, with alpha 128 of 255.
        Paint paint = newPaint(Color.argb(128, 0, 0, 0));
        canvas.drawCircle(size / 2F, size / 2F, size / 2F, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // For size 24 the stroke is 2 pixels wide and the cross runs from 7.2 to 16.8 on both
        // axes.
        paint.setStrokeWidth(size / 12F);
        float near = size * 0.3F;
        float far = size * 0.7F;
        canvas.drawLine(near, near, far, far, paint);
        canvas.drawLine(far, near, near, far, paint);
        return bitmap;
    }

    @Nullable
    protected static Bitmap newIcon(int size) {
        if (size <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Tracer.logSilently("cannot build icon: OOME");
            return null;
        }
    }

    protected static Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }
}
