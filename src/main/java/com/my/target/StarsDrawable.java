/*
 * Draws a row of star shapes for a rating from 0 to 5: full stars in orange, then at most one star
 * that is grey with an orange part as wide as the rating's fraction, then grey empty stars. Each
 * star is a fixed outline in a 1000-unit box, scaled by starSize / 1000 and placed starStep pixels
 * after the previous one. Every setter stores its value and calls recalculate, which derives the
 * counts and the step that draw reads, so draw never computes them itself. A rating outside 0..5
 * is replaced by 0.
 */
package com.my.target;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StarsDrawable extends Drawable {

    private float starsPadding;
    private int starSize;

    /**
     * fullStars, halfFraction, emptyStars and hasHalfStar are set only by recalculate from rating.
     */
    private int fullStars;
    private float halfFraction;
    private int emptyStars;
    private boolean hasHalfStar;

    private float rating;
    private int starStep;

    public StarsDrawable() {
        recalculate();
    }

    @NonNull
    private static Path buildStarPath(int shiftX, float k) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo(shiftX, 383 * k);
        path.lineTo(shiftX + 345 * k, 329 * k);
        path.lineTo(shiftX + 500 * k, 0);
        path.lineTo(shiftX + 655 * k, 329 * k);
        path.lineTo(shiftX + 1000 * k, 383 * k);
        path.lineTo(shiftX + 750 * k, 637 * k);
        path.lineTo(shiftX + 810 * k, 1000 * k);
        path.lineTo(shiftX + 500 * k, 829 * k);
        path.lineTo(shiftX + 190 * k, 1000 * k);
        path.lineTo(shiftX + 250 * k, 637 * k);
        path.close();

        return path;
    }

    private void recalculate() {
        // Example: rating 3.6 gives fullStars 3, halfFraction 0.6, emptyStars floor(1.4) = 1 and a
        // partial star, five stars in all; rating 4.0 gives 4 full and 1 empty.
        starStep = (int) (starSize + starsPadding);
        fullStars = (int) (Math.floor(rating));
        halfFraction = (float) (rating - Math.floor(rating));
        emptyStars = (int) Math.floor(5 - rating);
        float floatPart = rating - fullStars;

        // A fraction below 0.2 is drawn as one more empty star rather than a thin sliver; e.g. 3.1
        // gives 3 full, floor(1.9) = 1 empty plus 1, again five stars.
        if (floatPart >= 0.2) {
            hasHalfStar = true;
        } else {
            hasHalfStar = false;
            if (floatPart > 0) {
                emptyStars++;
            }
        }
    }

    // draws only the left part of a filled star, as wide as the given fraction
    private void drawPartialStar(int shiftX, int starSize, float fraction, @NonNull Canvas canvas) {
        float k = starSize / 1000f;
        Paint paint = new Paint();
        paint.setColor(0xFFF7931E);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The path is built at x 0 because it is drawn into its own bitmap; canvasRect places that
        // bitmap at shiftX.
        Path starPath = buildStarPath(0, k);

        // The target rect has the same size as the bitmap below, so the partial star is copied
        // without scaling.
        Rect canvasRect = new Rect(shiftX, 0, (int) (shiftX + starSize * fraction), starSize);

        // A width that rounds down to zero returns early, since Bitmap.createBitmap throws for a
        // width of zero.
        if ((int) (starSize * fraction) <= 0) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // The bitmap is only as wide as the filled part, so the star is cut at the fraction.
            bitmap = Bitmap.createBitmap((int) (starSize * fraction), starSize, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the partial part is skipped and only the grey star drawn underneath
            // remains.
            Tracer.logSilently("cannot build icon: OOME");
        }
        if (bitmap == null) {
            return;
        }

        Canvas tempCanvas = new Canvas(bitmap);
        tempCanvas.drawPath(starPath, paint);

        // Drawn after the grey star at the same position, so the orange part covers its left side.
        canvas.drawBitmap(bitmap, null, canvasRect, paint);
    }

    private static void drawStar(int shiftX, int starSize, int color, @NonNull Canvas canvas) {
        float k = starSize / 1000f;
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(buildStarPath(shiftX, k), paint);
    }

    public void setRating(float rating) {
        if (rating > 5 || rating < 0) {
            Tracer.logSilently("Rating is out of bounds: " + rating);
            // Out-of-range input such as 5.5 or -1 is logged and shown as a rating of 0.
            this.rating = 0;
        } else {
            this.rating = rating;
        }
        recalculate();
    }

    public void setStarSize(int starSize) {
        this.starSize = starSize;
        recalculate();
    }

    public void setStarsPadding(float starsPadding) {
        this.starsPadding = starsPadding;
        recalculate();
    }

    @Override
    public void setAlpha(int i) {
        // not supported
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // not supported
    }

    @Override
    public int getOpacity() {
        // The drawable paints transparent areas around the stars, so it does not declare itself
        // opaque.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Every star starts at y 0; only x advances, by starStep per star.
        int shiftX = 0;
        for (int i = 0; i < fullStars; i++) {
            drawStar(shiftX, starSize, 0xFFF7931E, canvas);
            shiftX += starStep;
        }
        if (hasHalfStar) {
            drawStar(shiftX, starSize, 0xFFCCCCCC, canvas);
            drawPartialStar(shiftX, starSize, halfFraction, canvas);
            shiftX += starStep;
        }
        for (int i = 0; i < emptyStars; i++) {
            drawStar(shiftX, starSize, 0xFFCCCCCC, canvas);
            shiftX += starStep;
        }
    }
}
