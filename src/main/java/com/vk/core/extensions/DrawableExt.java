/*
 * Static helpers that tint a drawable with a PorterDuff color filter or give a GradientDrawable a
 * stroke. Each helper has an overload that takes a mask, where bit value 2 replaces one argument
 * with a fixed default before delegating.
 */
package com.vk.core.extensions;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;

import com.vk.core.util.Screen;

public final class DrawableExt {
    public static final Drawable applyColorFilter(Drawable drawable, @ColorInt int color, PorterDuff.Mode mode) {
        // Mutating keeps the filter from reaching other drawables that share the same constant
        // state.
        drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
        return drawable;
    }

    public static Drawable applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode, int mask, Object unused) {
        PorterDuff.Mode actualMode = mode;
        // For example, mask 3 forces SRC_IN, while mask 1 keeps the given mode; the last argument
        // is never read.
        if ((mask & 2) != 0) {
            actualMode = PorterDuff.Mode.SRC_IN;
        }

        return applyColorFilter(drawable, color, actualMode);
    }

    public static final void applyStroke(Drawable drawable, @ColorInt int color, @Px int width) {
        Object candidate = drawable;
        // Only a GradientDrawable receives a stroke; any other drawable is left unchanged.
        if (!(drawable instanceof GradientDrawable)) {
            candidate = null;
        }

        GradientDrawable gradient = (GradientDrawable) candidate;
        if (gradient != null) {
            gradient.setStroke(width, color);
        }

    }

    public static void applyStroke(Drawable drawable, int color, int width, int mask, Object unused) {
        int actualWidth = width;
        if ((mask & 2) != 0) {
            // For example, mask 2 replaces the width with 2 dp, converted to pixels by
            // Screen.dpToPx.
            actualWidth = Screen.dpToPx(2);
        }

        applyStroke(drawable, color, actualWidth);
    }
}
