package com.vk.core.view.links

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose links open on a tap.
 */
class LinkedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // Without this movement method, ClickableSpans are drawn but do not respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
