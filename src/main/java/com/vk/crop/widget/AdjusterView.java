/*
 * A horizontal ruler whose drags become an angle clamped to plus or minus MAX_ANGLE degrees and
 * reported to the scroll listener on each move. onTouchEvent turns finger movement into degrees
 * through PIXELS_PER_DEGREE and stores it via setCurrentScroll, which also clamps values set from
 * outside; onDraw shifts the ticks so the current angle sits under the fixed centre line.
 */
package com.vk.crop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vk.core.util.Screen;

/**
 * A ruler the user drags sideways to straighten an image by up to 45 degrees either way.
 */
public class AdjusterView extends View {

    /** Hears each new angle while the ruler moves. */
    public interface ScrollListener {
        void onScrolled(float angle);
    }

    private static final float MAX_ANGLE = 45f;
    private static final int PIXELS_PER_DEGREE = Screen.dp(8);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rotation;
    private float lastX;
    private boolean touchEnabled = true;
    private ScrollListener scrollListener;
    private OnTouchListener transparentTouchListener;

    public AdjusterView(Context context) {
        this(context, null);
    }

    public AdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Screen.dp(1));
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** Sees every touch before the ruler scrolls with it. */
    public void setTransparentTouchListener(OnTouchListener listener) {
        transparentTouchListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setCurrentScroll(float angle) {
        // Clamp: 60 becomes 45 and -50 becomes -45.
        rotation = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
        invalidate();
    }

    public float getCurrentRotation() {
        return rotation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declines the gesture, so it is not consumed here.
        if (!touchEnabled) {
            return false;
        }
        if (transparentTouchListener != null && transparentTouchListener.onTouch(this, event)) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging right lowers the angle: a move of two PIXELS_PER_DEGREE to the right
            // subtracts 2 degrees; the listener gets the clamped value.
            setCurrentScroll(rotation - (event.getX() - lastX) / PIXELS_PER_DEGREE);
            if (scrollListener != null) {
                scrollListener.onScrolled(rotation);
            }
        }
        // Recorded for each event that reaches here, including ACTION_DOWN, so the first move
        // measures from where the finger landed.
        lastX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        // The tick for angle d sits at centerX + (d - rotation) * PIXELS_PER_DEGREE, so the tick
        // equal to the current angle lands on the centre line.
        float offset = -rotation * PIXELS_PER_DEGREE;
        for (int degree = (int) -MAX_ANGLE; degree <= MAX_ANGLE; degree += 5) {
            float x = centerX + offset + degree * PIXELS_PER_DEGREE;
            // Ticks run every 5 degrees from -45 to 45; the seven at multiples of 15 are half the
            // view's height, the rest a quarter.
            float tick = degree % 15 == 0 ? getHeight() / 2f : getHeight() / 4f;
            canvas.drawLine(x, getHeight() - tick, x, getHeight(), paint);
        }
        canvas.drawLine(centerX, 0, centerX, getHeight(), paint);
    }
}
