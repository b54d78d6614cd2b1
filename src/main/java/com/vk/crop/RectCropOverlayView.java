/*
 * Draws a crop frame over the view: four dim bands cover everything outside it, a white stroke
 * outlines it and, while lines are on, two vertical and two horizontal lines split it into thirds.
 * The corners x0, y0, x1, y1 are in view pixels and are set either all at once by setCropRect or
 * edge by edge by the single-edge setters, each of which redraws. The getters report the frame,
 * its size, aspect and centre through CropAreaProvider.
 */
package com.vk.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.Screen;

/**
 * The crop frame drawn over the image: dims the outside, draws the border and, while asked, a
 * rule-of-thirds grid.
 */
public class RectCropOverlayView extends View implements CropAreaProvider {

    /**
     * Passed for three of the four insets in calculateCropRect; the fourth is topSidePadding,
     * which starts at this value.
     */
    public static final int SIDE_PADDING = Screen.dp(16);

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x0;
    private float y0;
    private float x1;
    private float y1;
    private int topSidePadding = SIDE_PADDING;
    private boolean linesVisible;

    public RectCropOverlayView(Context context) {
        this(context, null);
    }

    public RectCropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Screen.dp(1));
    }

    /** The largest frame of the given aspect that fits inside the paddings. */
    public RectF calculateCropRect(float aspectRatio) {
        // Uses the view's current size, so before layout both are 0; topSidePadding is read only
        // here, which is why changing it redraws nothing until a new rect is computed and set.
        return CropUtils.computeCropRect(aspectRatio, getWidth(), getHeight(),
                SIDE_PADDING, topSidePadding, SIDE_PADDING, SIDE_PADDING);
    }

    public void setCropRect(RectF rect) {
        x0 = rect.left;
        y0 = rect.top;
        x1 = rect.right;
        y1 = rect.bottom;
        invalidate();
    }

    public void setTopSidePadding(int padding) {
        topSidePadding = padding;
    }

    public void setLinesVisible(boolean visible) {
        linesVisible = visible;
        invalidate();
    }

    public void setX0(float x0) {
        this.x0 = x0;
        invalidate();
    }

    public void setY0(float y0) {
        this.y0 = y0;
        invalidate();
    }

    public void setX1(float x1) {
        this.x1 = x1;
        invalidate();
    }

    public void setY1(float y1) {
        this.y1 = y1;
        invalidate();
    }

    @Override
    public float getX0() {
        return x0;
    }

    @Override
    public float getY0() {
        return y0;
    }

    @Override
    public float getX1() {
        return x1;
    }

    @Override
    public float getY1() {
        return y1;
    }

    @Override
    public float getCropWidth() {
        return x1 - x0;
    }

    @Override
    public float getCropHeight() {
        return y1 - y0;
    }

    @Override
    public float getCropAspectRatio() {
        // Float division: a frame of zero height gives an infinite or NaN ratio rather than an
        // exception.
        return getCropWidth() / getCropHeight();
    }

    @Override
    public float getCenterX() {
        return (x0 + x1) / 2;
    }

    @Override
    public float getCenterY() {
        return (y0 + y1) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The bands don't overlap: top and bottom span the full width, the side bands only the
        // frame's height, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, y0, dimPaint);
        canvas.drawRect(0, y1, width, height, dimPaint);
        canvas.drawRect(0, y0, x0, y1, dimPaint);
        canvas.drawRect(x1, y0, width, y1, dimPaint);
        canvas.drawRect(x0, y0, x1, y1, linePaint);
        if (linesVisible) {
            for (int i = 1; i < 3; i++) {
                // For i = 1 and 2 the lines fall at one and two thirds; x0 = 30 and width 300 put
                // vertical lines at 130 and 230.
                float x = x0 + getCropWidth() * i / 3;
                float y = y0 + getCropHeight() * i / 3;
                canvas.drawLine(x, y0, x, y1, linePaint);
                canvas.drawLine(x0, y, x1, y, linePaint);
            }
        }
    }
}
