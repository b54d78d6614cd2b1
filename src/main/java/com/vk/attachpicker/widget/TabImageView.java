/*
 * A tab icon drawn over a filled circle whose size, fill color and icon tint all follow a
 * selection fraction from 0 to 1. updateSelection turns a pager's scroll position into that
 * fraction. onDraw blends the circle from it, and applyTheme reloads the four theme colors.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vk.attachpicker.util.Utils;
import com.vk.core.ui.themes.Themable;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.Screen;
import com.vtosters.lite.R;

public class TabImageView extends ImageView implements Themable {

    /**
     * Converted from dp once, when the view is constructed.
     */
    private final int indicatorSize = Screen.dp(8);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int inactiveColor;
    private int activeColor;
    private int inactiveTint;
    private int activeTint;
    private float selection;

    public TabImageView(Context context) {
        super(context);
        updateColors();
    }

    public TabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColors();
    }

    public TabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateColors();
    }

    private void updateColors() {
        inactiveColor = VKThemeHelper.resolveColor(R.attr.attach_picker_tab_inactive_background);
        activeColor = VKThemeHelper.resolveColor(R.attr.attach_picker_tab_active_background);
        inactiveTint = VKThemeHelper.resolveColor(R.attr.attach_picker_tab_inactive_icon);
        activeTint = VKThemeHelper.resolveColor(R.attr.attach_picker_tab_active_icon);
    }
    
    /**
     * With selectedItem 2 and offset 0.3, tab 2 gets 0.7, tab 3 gets 0.3, and every other tab gets
     * 0.
     */
    public void updateSelection(int position, int selectedItem, float offset) {
        if (position == selectedItem) {
            setSelection(1.0f - offset);
        } else if (position == selectedItem + 1) {
            setSelection(offset);
        } else {
            setSelection(0);
        }

        // Reads the field just set by setSelection, so the tint and the circle use the same
        // fraction.
        setColorFilter(Utils.blendColors(inactiveTint, activeTint, selection));
    }

    public float getSelection() {
        return selection;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The circle fits the smaller half-dimension after subtracting the larger padding on that
        // axis.
        int radius = Math.min(canvas.getWidth() / 2 - Math.max(getPaddingLeft(), getPaddingRight()),
                canvas.getHeight() / 2 - Math.max(getPaddingTop(), getPaddingBottom()));
        // The circle shrinks as selection falls, by an amount interpolated between 0 and half of
        // indicatorSize using 1 - selection.
        radius -= Utils.interpolate(0, indicatorSize / 2, 1.0f - selection);
        int color = Utils.blendColors(inactiveColor, activeColor, selection);

        paint.setColor(color);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, paint);

        // Called after the circle is drawn, so the icon is painted on top of it.
        super.onDraw(canvas);
    }

    public void setSelection(float selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    public void applyTheme() {
        updateColors();
        invalidate();
    }
}
