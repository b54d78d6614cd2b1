package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays promo cards out in one sideways row.
 */
public class PromoLayoutManager extends LinearLayoutManager {
    public PromoLayoutManager(@NonNull Context context) {
        // Horizontal and not reversed, so card 0 sits at the start.
        super(context, HORIZONTAL, false);
    }
}
