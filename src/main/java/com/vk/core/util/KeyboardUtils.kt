/*
 * Soft-keyboard helpers built on InputMethodManager; hideKeyboard does nothing when the context
 * wraps no activity.
 */
package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard and sets how a window makes room for it.
 */
object KeyboardUtils {

    @JvmStatic
    fun showKeyboard(view: View) {
        // Requests focus first, since showSoftInput targets the view that has focus.
        view.requestFocus()
        inputMethodManager(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(context: Context) {
        val activity = context.toActivity() ?: return
        // Any window token of the activity will do; the decor view stands in when nothing has
        // focus.
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager(context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun setAdjustResize(window: Window) = window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    @JvmStatic
    fun setAdjustNothing(window: Window) = window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
