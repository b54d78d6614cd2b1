/*
 * Marks mentions and hashtags in the dialog's edit text as spans and lists them in a suggestions
 * label. The delegate registers itself as a text watcher on construction and stays registered
 * until release is called. After each edit, afterTextChanged clears the old spans, rescans the
 * whole text with the CLICKABLE pattern, and shows what it found. The host has to call
 * createSuggestionsView before that label can show anything.
 */
package com.vk.attachpicker.stickers.text.delegates

import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.vk.attachpicker.stickers.text.TextStickerDialog
import com.vk.core.util.Screen
import com.vk.stories.clickable.StoryHashtagSpan
import com.vk.stories.clickable.StoryMentionSpan
import com.vk.stories.clickable.StoryMentionSpanBase
import com.vk.stories.views.CreateStoryEditText
import com.vtosters.lite.R

/**
 * Marks the mentions (`@id123`) and hashtags (`#word`) of the text dialog's text as tap areas while
 * it is typed, and lists them above the keyboard.
 */
class TextDialogClickableDelegate(dialog: TextStickerDialog) : TextWatcher {

    private val editText = dialog.editText
    private var suggestions: TextView? = null

    init {
        editText.addTextChangedListener(this)
    }

    /**
     * The suggestions label sits at the bottom and starts hidden; afterTextChanged shows it only
     * while at least one match exists.
     */
    fun createSuggestionsView(parent: ViewGroup): View = label(parent, Gravity.BOTTOM).also {
        suggestions = it
        it.visibility = View.GONE
    }

    fun createHintView(parent: ViewGroup): View = label(parent, Gravity.TOP).apply { setText(R.string.text_sticker_clickable_hint) }

    private fun label(parent: ViewGroup, gravity: Int) = TextView(parent.context).apply {
        setTextColor(0xffffffff.toInt())
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .also {
                it.gravity = gravity or Gravity.CENTER_HORIZONTAL
                // The 56dp top and 88dp bottom margins keep both labels clear of the bars above
                // and below them.
                it.setMargins(0, Screen.dp(56), 0, Screen.dp(88))
            }
    }

    /**
     * This marks spans on the given edit text, which need not be the watched one, and leaves the
     * suggestions label untouched.
     */
    fun onTextSubmitted(editText: CreateStoryEditText) {
        editText.text?.let { markClickables(it) }
    }

    fun release() {
        editText.removeTextChangedListener(this)
    }

    override fun afterTextChanged(text: Editable) {
        val found = markClickables(text)
        suggestions?.text = found.joinToString("  ")
        suggestions?.visibility = if (found.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

    private fun markClickables(text: Spannable): List<String> {
        // Old spans are removed first, so each rescan leaves exactly one span per match instead of
        // stacking spans on every keystroke.
        text.getSpans(0, text.length, StoryMentionSpanBase::class.java).forEach { text.removeSpan(it) }
        // For "hi @id42 #cat", a mention span for 42 covers offsets 3 to 8 and a hashtag span
        // covers 9 to 13. The spans are set only when toList runs the lazy sequence.
        return CLICKABLE.findAll(text).map { match ->
            val span = match.groups[1]?.let { StoryMentionSpan(it.value.toInt()) } ?: StoryHashtagSpan(match.value)
            text.setSpan(span, match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            match.value
        }.toList()
    }

    private companion object {
        /**
         * Mentions allow at most 9 digits, so toInt cannot overflow: 999999999 is below
         * Int.MAX_VALUE.
         */
        val CLICKABLE = Regex("@id(\\d{1,9})\\b|#[\\p{L}\\d_]+")
    }
}
