package com.vk.attachpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text that hands the Back key, pressed while the keyboard is up, to its [Callback].
 */
open class BackPressEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface Callback {
        fun onBackPressed()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // onKeyPreIme sees Back before the keyboard does. Acting only on ACTION_UP calls the
        // callback once per press. Without a callback, Back takes its usual path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && callback != null) {
            callback?.onBackPressed()
            // Returning true consumes the release.
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
