package com.vtosters.lite

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

/**
 * Main-thread posting and small view helpers.
 */
object ViewUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread it runs before returning; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun removeCallbacks(runnable: Runnable) = handler.removeCallbacks(runnable)

    /** Shows [text], or hides the view when it is empty: GONE when [gone], INVISIBLE otherwise. */
    @JvmStatic
    fun setTextOrGone(view: TextView?, text: CharSequence?, gone: Boolean) {
        view ?: return
        view.text = text
        // Null and "" both hide the view. GONE frees its space; INVISIBLE keeps it.
        view.visibility = if (!text.isNullOrEmpty()) View.VISIBLE else if (gone) View.GONE else View.INVISIBLE
    }
}
