package b.h.v

import android.widget.TextView

/**
 * One change of a TextView's text, as TextWatcher.onTextChanged reports it.
 */
data class TextViewTextChangeEvent(
    val view: TextView,
    val text: CharSequence,
    val start: Int,
    val before: Int,
    val count: Int
)
