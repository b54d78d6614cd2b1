package com.vtosters.lite

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link inside a text: drawn in its own colour, opened on a tap while it is clickable.
 */
abstract class LinkSpan(val link: String) : ClickableSpan() {

    open fun linkColor(): Int = 0

    open fun isClickable(): Boolean = true

    open fun isHighlighted(): Boolean = false

    abstract fun onLinkClick(context: Context?)

    override fun onClick(widget: View) {
        if (isClickable()) onLinkClick(widget.context)
    }

    override fun updateDrawState(paint: TextPaint) {
        paint.color = linkColor().takeIf { it != 0 } ?: paint.linkColor
        paint.isUnderlineText = false
        paint.isFakeBoldText = isHighlighted()
    }
}
