/*
 * Draws the sound-on and sound-off icons as white shapes on a square bitmap of the given side,
 * using the base class's newIcon and newPaint helpers. Both icons share drawSpeaker for the
 * speaker body and strokePaint for the lines. All coordinates are fractions of the side, so every
 * size gives the same shape.
 */
package com.my.target.core.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.Nullable;

import com.my.target.BaseResources;

/**
 * The promo interstitial's sound icons, drawn as plain shapes: a speaker with waves, or crossed out.
 */
public final class InterstitialAdResources extends BaseResources {
    private InterstitialAdResources() {
    }

    @Nullable
    public static Bitmap getSoundOnIcon(int size) {
        // Null when the blank bitmap cannot be made, and the waves are then skipped.
        Bitmap bitmap = drawSpeaker(size);
        if (bitmap != null) {
            Paint paint = strokePaint(size);
            Canvas canvas = new Canvas(bitmap);
            // Each arc sweeps 90 degrees starting at -45, which is the right-hand side of its
            // oval; for size 100 the inner oval spans 35 to 75 across and 30 to 70 down.
            canvas.drawArc(size * 0.35F, size * 0.3F, size * 0.75F, size * 0.7F, -45, 90, false, paint);
            canvas.drawArc(size * 0.25F, size * 0.2F, size * 0.9F, size * 0.8F, -45, 90, false, paint);
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap getSoundOffIcon(int size) {
        Bitmap bitmap = drawSpeaker(size);
        if (bitmap != null) {
            Paint paint = strokePaint(size);
            Canvas canvas = new Canvas(bitmap);
            // Two crossing diagonals form an X to the right of the speaker; for size 100 they run
            // between x 60 and 84 and between y 38 and 62.
            canvas.drawLine(size * 0.6F, size * 0.38F, size * 0.84F, size * 0.62F, paint);
            canvas.drawLine(size * 0.84F, size * 0.38F, size * 0.6F, size * 0.62F, paint);
        }
        return bitmap;
    }

    @Nullable
    private static Bitmap drawSpeaker(int size) {
        Bitmap bitmap = newIcon(size);
        if (bitmap == null) {
            return null;
        }
        // The speaker is a closed six-point outline: a box on the left that widens into a cone
        // reaching from 20% to 80% of the height.
        Path speaker = new Path();
        speaker.moveTo(size * 0.12F, size * 0.38F);
        speaker.lineTo(size * 0.28F, size * 0.38F);
        speaker.lineTo(size * 0.48F, size * 0.2F);
        speaker.lineTo(size * 0.48F, size * 0.8F);
        speaker.lineTo(size * 0.28F, size * 0.62F);
        speaker.lineTo(size * 0.12F, size * 0.62F);
        speaker.close();
        new Canvas(bitmap).drawPath(speaker, newPaint(Color.WHITE));
        return bitmap;
    }

    private static Paint strokePaint(int size) {
        Paint paint = newPaint(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Line width scales with the icon, so size 28 gives 2 pixels.
        paint.setStrokeWidth(size / 14F);
        return paint;
    }
}
