/*
 * Holds a day, a zero-based month and a year, and converts them to Calendar, Date or milliseconds.
 */
package com.vk.auth.enterbirthday

import java.util.Calendar
import java.util.Date

/**
 * A calendar day; [month] counts from 0, as [Calendar] does.
 */
data class SimpleDate(val day: Int, val month: Int, val year: Int) {

    constructor(calendar: Calendar) : this(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR))

    fun toCalendar(): Calendar = Calendar.getInstance().apply {
        // clear() drops the current time of day, so a date maps to midnight in the default zone;
        // SimpleDate(1, 0, 2000) gives 1 Jan 2000 00:00:00.000.
        clear()
        set(year, month, day)
    }

    fun toDate(): Date = toCalendar().time

    fun toTimeInMillis() = toCalendar().timeInMillis
}
