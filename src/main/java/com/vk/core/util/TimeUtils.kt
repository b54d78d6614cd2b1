package com.vk.core.util

import android.content.res.Resources
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates in the user's language, from unix seconds.
 */
object TimeUtils {

    /**
     * Milliseconds; the formatters below take unix seconds and multiply by 1000L as a Long, so
     * large second counts don't overflow Int.
     */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** The day and month, as "12 March". */
    @JvmStatic
    fun langDate(seconds: Int): String = SimpleDateFormat("d MMMM", Locale.getDefault()).format(Date(seconds * 1000L))

    /** The day of the week, as "Monday". */
    @JvmStatic
    fun langWeekDay(seconds: Int): String = SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(seconds * 1000L))

    /** How long ago, as "5 minutes ago", or the date when it is older than a week. */
    @JvmStatic
    fun formatDate(seconds: Int, resources: Resources): String =
        DateUtils.getRelativeTimeSpanString(seconds * 1000L, now(), DateUtils.MINUTE_IN_MILLIS).toString()
}
