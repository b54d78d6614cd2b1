package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A borderless button that shows one icon.
 */
public final class IconButton extends ImageButton {
    private final int padding;

    public IconButton(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // Four units are turned into pixels once, so every icon that is not the banner's own gets
        // the same inset.
        padding = UiUtils.from(context).toPixels(4);
        setPadding(padding, padding, padding, padding);
    }

    /** Shows the icon; an icon of the banner's own (ownIcon) is shown edge to edge. */
    public void setBitmap(@Nullable Bitmap bitmap, boolean ownIcon) {
        // The inset is set on every call because the button may be reused. A banner's own icon
        // drops the inset, and any other icon gets it back.
        int inset = ownIcon ? 0 : padding;
        setPadding(inset, inset, inset, inset);
        setImageBitmap(bitmap);
    }
}
