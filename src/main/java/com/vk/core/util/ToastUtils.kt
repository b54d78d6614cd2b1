/*
 * Formats a string resource, then shows it as a short toast. The toast is shown at once on the
 * main thread, or posted there from any other thread.
 */
package com.vk.core.util

import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Shows short toasts from any thread.
 */
object ToastUtils {

    @JvmStatic
    fun show(@StringRes resId: Int) = showToast(resId)

    @JvmStatic
    fun showToast(@StringRes resId: Int, vararg formatArgs: Any?) {
        val context = AppContextHolder.context
        // Formatting happens on the caller's thread, and only the showing is moved to the main
        // thread.
        showToast(context.getString(resId, *formatArgs))
    }

    @JvmStatic
    fun showToast(text: CharSequence) {
        val show = Runnable { Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show() }
        // A toast needs a looper thread, so calls from elsewhere go through the main-thread
        // handler in ThreadUtils.
        if (ThreadUtils.isMainThread()) show.run() else ThreadUtils.instance.post(show)
    }
}
