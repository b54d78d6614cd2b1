/*
 * Wraps a drawable and tints it with the color a ColorStateList picks for the current state,
 * applied as an SRC_IN color filter. Drawing, intrinsic size, opacity and bounds are delegated to
 * the wrapped drawable, and its invalidate and schedule callbacks are forwarded through this
 * wrapper's own callback. Each state change recomputes the tint, passes the state down and
 * reapplies alpha.
 */
package com.vk.core.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class RecoloredDrawable extends Drawable implements Drawable.Callback {

    private Drawable drawable;
    private ColorStateList tintList;
    /**
     * Both alpha fields are assigned the same value in setAlpha; onStateChange uses userAlpha when
     * the state contains state_selected and currentAlpha otherwise.
     */
    private int userAlpha = 255;
    private int currentAlpha = 255;

    public RecoloredDrawable() {
    }

    /**
     * An empty state set matches every state, so the given color is used whatever the state.
     */
    public RecoloredDrawable(final Drawable drawable, int color) {
        this(drawable, new ColorStateList(
                new int[][]{new int[0]},
                new int[]{color}
        ));
    }

    public RecoloredDrawable(final Drawable drawable, ColorStateList color) {
        // Mutating first keeps the color filter and alpha set here from reaching other drawables
        // that share the same constant state; the callback lets the child's invalidations reach
        // this wrapper.
        this.drawable = drawable.mutate();
        this.drawable.setCallback(this);
        tintList = color;
        // Applies the tint once with an empty state so the drawable is colored before any state is
        // set.
        onStateChange(new int[0]);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setTintColor(int color) {
        setTintColors(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{color}
        ));
    }

    public void setTintColors(ColorStateList color) {
        tintList = color;
        // Reapplies the current state so the new colors take effect at once, without waiting for
        // the next state change.
        onStateChange(getState());
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return tintList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        super.onStateChange(state);
        // Falls back to the list's default color when no entry matches; for example, with
        // {selected → red, {} → gray}, the state {selected} gives red and the empty state gives
        // gray.
        int color = tintList.getColorForState(state, tintList.getDefaultColor());
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        boolean selected = false;
        for (int s : state) {
            if (s == android.R.attr.state_selected) {
                selected = true;
                break;
            }
        }
        drawable.setState(state);
        drawable.setAlpha(selected ? userAlpha : currentAlpha);
        // Always reports a change, so every state update is treated as changing appearance.
        return true;
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable dr, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
        currentAlpha = alpha;
        userAlpha = alpha;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Keeps the wrapper's own bounds in step with the child's, so getBounds on either gives
        // the same rectangle.
        super.setBounds(left, top, right, bottom);
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Ignored: the color filter is set only in onStateChange
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable dr, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
