/*
 * Shortens counts of a thousand or more to one significant decimal and a K or M suffix. Smaller
 * and negative values are printed in full.
 */
package com.vk.core.util

import java.util.Locale

/**
 * Counts shown in short form: 1.2K, 35M.
 */
object StringUtils {

    @JvmStatic
    fun isLargeNumber(value: Int): Boolean = value >= 1000

    @JvmStatic
    fun formatLargeNumber(value: Int): String = when {
        // 1_500_000 gives 1.5 and "1.5M". 2_000 gives "2.0", trimmed to "2K".
        value >= 1_000_000 -> shorten(value / 1_000_000.0) + "M"
        value >= 1000 -> shorten(value / 1000.0) + "K"
        else -> value.toString()
    }

    /**
     * From 10 up the value is truncated, not rounded: 19_999 gives "19K". Below 10 it rounds to
     * one decimal, so 9_960 gives "10.0", trimmed to "10K". Locale.US keeps the dot as separator.
     */
    private fun shorten(value: Double): String =
        if (value >= 10) value.toInt().toString() else String.format(Locale.US, "%.1f", value).removeSuffix(".0")
}
