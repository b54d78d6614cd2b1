/*
 * Reads strings, formatted strings and pixel dimensions from the resources of the context held by
 * AppContextHolder, so callers need no context of their own.
 */
package com.vk.core.util

import androidx.annotation.DimenRes
import androidx.annotation.StringRes

/**
 * Reads the app's resources without a context at hand.
 */
object ResUtils {

    @JvmStatic
    fun str(@StringRes resId: Int): String = AppContextHolder.context.getString(resId)

    @JvmStatic
    fun format(@StringRes resId: Int, vararg args: Any?): String = AppContextHolder.context.getString(resId, *args)

    /**
     * getDimensionPixelSize rounds the dimension to whole pixels and keeps any non-zero size at
     * one pixel or more.
     */
    @JvmStatic
    fun dimen(@DimenRes resId: Int): Int = AppContextHolder.context.resources.getDimensionPixelSize(resId)
}
