/*
 * Wraps the platform date picker callback, building a SimpleDate for a supplied function; the
 * month passes through unchanged, in the picker's zero-based form.
 */
package com.vk.auth.enterbirthday

import android.app.DatePickerDialog
import android.widget.DatePicker
import kotlin.Unit

internal class DateSetListener(private val onDateSet: (SimpleDate) -> Unit): DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // SimpleDate takes day, month, year in this order
        val selectedDate = SimpleDate(dayOfMonth, month, year)
        onDateSet.invoke(selectedDate)
    }

}
