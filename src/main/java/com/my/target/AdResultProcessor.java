package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Prepares a parsed section for display, or rejects it by returning null.
 */
public abstract class AdResultProcessor<T extends AdSection> {
    /**
     * Returning null drops the section, and the factory then reports no ad.
     */
    @Nullable
    public abstract T processSection(@NonNull T section, @NonNull AdConfig config, @NonNull Context context);
}
