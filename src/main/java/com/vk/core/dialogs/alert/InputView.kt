package com.vk.core.dialogs.alert

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import vk.core.ui.R

/**
 * Content of the one-field input dialog: title, message, the field with its OK button and the
 * positive and negative buttons.
 */
class InputView(context: Context) : LinearLayout(context) {

    /**
     * This block must stay above the view properties: initializers run in source order, and
     * findViewById needs the inflated layout.
     */
    init {
        orientation = VERTICAL
        inflate(context, R.layout.vk_alert_input_view, this)
    }

    val tvTitle: TextView = findViewById(R.id.vk_input_title)
    val tvMessage: TextView = findViewById(R.id.vk_input_message)
    val etInput: EditText = findViewById(R.id.vk_input_text)
    val buttonOk: TextView = findViewById(R.id.vk_input_ok)
    val positiveBtn: TextView = findViewById(R.id.vk_input_positive)
    val negativeBtn: TextView = findViewById(R.id.vk_input_negative)
}
