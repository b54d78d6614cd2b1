/*
 * A single API-level check: true on Lollipop and later.
 */
package com.vk.core.util

import android.os.Build

/**
 * Android version checks.
 */
object OsUtil {
    @JvmStatic
    fun isAtLeastL(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
