/*
 * Builds its row in code, with the voice and clear buttons sharing the right slot. Callers switch
 * that slot with showEmptyState and showQueryState, because the view never switches it when the
 * text changes. Voice shows only while a voice listener is set. setStaticMode turns the row into
 * one unfocusable button, reusing the voice button as a configurable right icon. Focus and
 * keyboard helpers act on the query field at once or after a delay.
 */
package com.vk.core.view.search

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.vk.core.extensions.textChanges
import com.vk.core.ui.TalkBackDrawable
import com.vk.core.util.KeyboardUtils
import io.reactivex.Observable

/**
 * A search bar: back button, query field and an action button (voice input while the query is
 * empty, clear otherwise). In static mode it is a button that opens a search screen.
 */
open class ModernSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val backButton = ImageButton(context)
    private val queryView = EditText(context)
    private val voiceButton = ImageButton(context)
    private val clearButton = ImageButton(context)
    /**
     * Set by setOnVoiceClickListener. showEmptyState reads it to decide whether voice shows.
     */
    private var voiceEnabled = false

    val query: String get() = queryView.text.toString()

    init {
        gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now)
        clearButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material)
        queryView.setSingleLine()
        queryView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        addView(backButton)
        addView(queryView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(voiceButton)
        addView(clearButton)
        // Starts with both right buttons hidden, since no voice listener is set yet.
        showEmptyState()
    }

    fun setHint(@StringRes hintRes: Int) = queryView.setHint(hintRes)

    fun setQuery(text: CharSequence) {
        queryView.setText(text)
        // Puts the cursor after the new text.
        queryView.setSelection(text.length)
    }

    fun clearQuery() = queryView.text.clear()

    fun setOnBackClickListener(listener: OnClickListener) = backButton.setOnClickListener(listener)

    fun setOnVoiceClickListener(listener: OnClickListener?) {
        voiceButton.setOnClickListener(listener)
        // A null listener hides the voice button from the empty state.
        voiceEnabled = listener != null
        // Also hides the clear button, even when the field holds text.
        showEmptyState()
    }

    fun setOnClearClickListener(listener: OnClickListener) = clearButton.setOnClickListener(listener)

    /** [listener] runs when the keyboard's search key is pressed. */
    fun setOnSubmitListener(listener: OnClickListener) = queryView.setOnEditorActionListener { view, actionId, _ ->
        (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) listener.onClick(view) }
    }

    /** The query after each change. */
    fun observeQueryChanges(): Observable<String> = queryView.textChanges().skipInitialValue().map { it.text.toString() }

    /**
     * Shows voice only if a voice listener is set, and always hides clear.
     */
    fun showEmptyState() {
        voiceButton.visibility = if (voiceEnabled) View.VISIBLE else View.GONE
        clearButton.visibility = View.GONE
    }

    fun showQueryState() {
        voiceButton.visibility = View.GONE
        clearButton.visibility = View.VISIBLE
    }

    /**
     * Disabling the row would otherwise leave the field editable.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        queryView.isEnabled = enabled
    }

    fun setFocused() {
        queryView.requestFocus()
        // Focus is requested first, so the keyboard opens for this field.
        KeyboardUtils.showKeyboard(queryView)
    }

    fun hideKeyboard() {
        // Clearing focus before hiding the keyboard stops the field from taking it back.
        queryView.clearFocus()
        KeyboardUtils.hideKeyboard(context)
    }

    fun resetFocus() = queryView.clearFocus()

    fun clearFocusDelayed(delayMs: Long) = postDelayed({ queryView.clearFocus() }, delayMs)

    fun hideKeyboardDelayed(delayMs: Long) = postDelayed({ KeyboardUtils.hideKeyboard(context) }, delayMs)

    /** The bar becomes a button: a tap anywhere but the right icon goes to the bar's click listener. */
    fun setStaticMode(onRightIconClick: () -> Unit) {
        // The field takes no focus, so a tap opens no keyboard.
        queryView.isFocusable = false
        // A tap on the field goes to the bar's own OnClickListener.
        queryView.setOnClickListener { performClick() }
        backButton.visibility = View.GONE
        clearButton.visibility = View.GONE
        voiceButton.visibility = View.VISIBLE
        // The voice button now serves as the right icon and calls onRightIconClick instead of the
        // voice listener.
        voiceButton.setOnClickListener { onRightIconClick() }
    }

    fun setStaticModeRightIcon(icon: TalkBackDrawable) {
        // The drawable and its spoken description are both read from the TalkBackDrawable against
        // this view's context.
        voiceButton.setImageDrawable(icon.getDrawable(context))
        voiceButton.contentDescription = icon.getDescription(context)
    }
}
