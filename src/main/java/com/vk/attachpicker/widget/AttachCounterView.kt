package com.vk.attachpicker.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "done" button that shows how many items are picked.
 */
class AttachCounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setCount(count: Int) {
        // Shows the bare number; 0 is shown as "0", not hidden.
        text = count.toString()
    }
}
