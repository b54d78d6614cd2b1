/*
 * A horizontal bar with two equal-width text buttons, cancel first and apply second, each
 * forwarding clicks to the listener set on it.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vtosters.lite.R

/**
 * The editor's bottom bar: cancel on the left, apply on the right.
 */
class EditorBottomPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val cancelButton = button(R.string.attach_cancel)
    private val applyButton = button(R.string.attach_apply)

    /**
     * Each call adds the view to this layout, so the order of the field initializers fixes cancel
     * to the left of apply.
     */
    private fun button(title: Int) = TextView(context).apply {
        setText(title)
        gravity = Gravity.CENTER
        // A zero width with weight 1 gives each button half the bar.
        addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun setOnCancelClickListener(listener: View.OnClickListener) = cancelButton.setOnClickListener(listener)

    fun setOnApplyClickListener(listener: View.OnClickListener) = applyButton.setOnClickListener(listener)
}
