/*
 * A text row that sizes and pads itself for a RecyclerView and shows a check mark at its end when
 * bound as checked.
 */
package com.vk.identity.views

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vkontakte.android.R

/**
 * A list row: a title with a check mark when it is the chosen one.
 */
class CheckedTextView(context: Context) : AppCompatTextView(context) {

    init {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    fun bind(title: String, checked: Boolean) {
        text = title
        // Selected state follows checked, so state-based backgrounds or colours can change with
        // it.
        isSelected = checked
        // Passing 0 when unchecked clears a mark left by an earlier bind of a reused row.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (checked) R.drawable.ic_check_24 else 0, 0)
    }
}
