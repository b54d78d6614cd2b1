/*
 * Draws a stroked rounded rectangle over a TextView after its normal drawing. setBorder and
 * setBorderWithRadius store width and colour in the paint and the radius in a field, then
 * invalidate, and onDraw reads them back. A width of 0, the initial state, draws no border.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A text label with a drawn border, optionally with rounded corners.
 */
public final class BorderedTextView extends TextView {
    @NonNull
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull
    private final RectF rect = new RectF();
    private int cornerRadius;

    public BorderedTextView(@NonNull Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
    }

    public void setBorder(int width, int color) {
        setBorderWithRadius(width, color, 0);
    }

    public void setBorderWithRadius(int width, int color, int radius) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view: with width 4 on a
        // 100 by 40 view, the rectangle runs from 2,2 to 98,38.
        float inset = borderPaint.getStrokeWidth() / 2F;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (borderPaint.getStrokeWidth() > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
