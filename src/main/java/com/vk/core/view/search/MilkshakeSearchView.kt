/*
 * Builds its row in code: a back button, a query field that takes the leftover width, and a voice
 * button hidden until enabled. Query text reaches callers as a debounced Rx stream delivered on
 * the main thread. The click and hint setters write straight to the child views.
 */
package com.vk.core.view.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * A search bar: a back button, the query field and a voice input button.
 */
class MilkshakeSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val backButton = ImageButton(context)
    private val queryView = EditText(context)
    private val voiceButton = ImageButton(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now)
        // Hidden until setVoiceInputEnabled(true).
        voiceButton.visibility = View.GONE
        queryView.setSingleLine()
        addView(backButton)
        // Width 0 with weight 1 makes the field fill the space between the two buttons.
        addView(queryView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(voiceButton)
    }

    fun setOnBackClickListener(listener: (View) -> Unit) = backButton.setOnClickListener(listener)

    fun setVoiceInputEnabled(enabled: Boolean) {
        voiceButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setHint(hintRes: Int) = queryView.setHint(hintRes)

    fun setQuery(query: CharSequence) = queryView.setText(query)

    /** The query now and after each change that [debounceMillis] passes without another, on the main thread. */
    fun observeQueryChanges(debounceMillis: Long): Observable<CharSequence> = Observable.create<CharSequence> { emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // toString takes a snapshot, since the Editable keeps changing under later edits.
            override fun afterTextChanged(s: Editable) = emitter.onNext(s.toString())
        }
        // Touches the view, so the stream has to be subscribed on the main thread.
        queryView.addTextChangedListener(watcher)
        // Disposing the stream removes the watcher, so the field no longer holds the emitter.
        emitter.setCancellable { queryView.removeTextChangedListener(watcher) }
        // The current text is sent first. Like every value, it passes the debounce, so it is
        // dropped if typing follows within debounceMillis. With 300 ms, "a" then "ab" 100 ms apart
        // send only "ab", 300 ms after the last key.
        emitter.onNext(queryView.text.toString())
    }.debounce(debounceMillis, TimeUnit.MILLISECONDS, Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
}
