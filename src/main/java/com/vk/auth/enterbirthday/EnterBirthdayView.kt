/*
 * Lists what the birthday step's screen can do beyond progress and errors: show a date, lock the
 * form, flag an error or open a bounded picker.
 */
package com.vk.auth.enterbirthday

import com.vk.auth.base.AuthView

/**
 * The birthday step's screen.
 */
interface EnterBirthdayView : AuthView {
    fun showBirthday(date: SimpleDate?)
    fun setFormEnabled(enabled: Boolean)
    fun setLoading(loading: Boolean)
    fun showError(error: Boolean)
    fun showDatePicker(date: SimpleDate, min: SimpleDate, max: SimpleDate, onDateSet: (SimpleDate) -> Unit)
}
