/*
 * Inflates a search box with a query field, a trailing action icon and two background halves that
 * are tinted together. Every text change reruns updateActionIcon, which shows a clear icon while
 * there is text and hides it when the field is empty. Clicking the icon empties the query, and the
 * same watcher then hides the icon. observeQuery exposes text changes as a debounced stream
 * delivered on the main thread.
 */
package com.vk.auth.ui

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.vk.auth.R
import com.vk.auth.utils.AuthExtensions
import com.vk.auth.utils.AuthUtils
import com.vk.auth.utils.toAuthExtensions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class AuthSearchView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val editView: EditText
    private val searchIcon: ImageView
    private val bgLeftPart: View
    private val bgRightPart: View

    init {
        LayoutInflater.from(context).inflate(R.layout.vk_auth_search_view, this, true)

        editView = findViewById(R.id.msv_query)
        editView.addTextChangedListener(SearchTextWatcher())
        // Returns true for every editor action, which consumes it; only the search action also
        // hides the keyboard.
        editView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AuthUtils.hideKeyboard(editView)
            }
            true
        }
        searchIcon = findViewById(R.id.msv_action)
        bgLeftPart = findViewById(R.id.msv_bg_left_part)
        bgRightPart = findViewById(R.id.msv_bg_right_part)
        // Sets the icon for the initial field state, since the watcher fires only on later
        // changes.
        updateActionIcon()
    }

    /**
     * With the default 100 ms, typing three characters 50 ms apart emits only the last state, 100
     * ms after the final keystroke.
     */
    fun observeQuery(debounceMillis: Long = 100, skipInitialValue: Boolean = true): Observable<AuthExtensions> {
        return editView.toAuthExtensions().let {
            if (skipInitialValue) {
                it.skipInitialValue()
            } else {
                it
            }
        }.debounce(debounceMillis, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
    }

    fun clearQuery() {
        query = ""
    }

    override fun clearFocus() {
        super.clearFocus()
        editView.clearFocus()
    }

    var query: String
        get() = editView.text.toString()
        set(value) {
            // setText fires the text watcher, so the icon state follows the new value.
            editView.setText(value)
            // Places the cursor after the last character.
            editView.setSelection(value.length)
        }

    /**
     * Reports the focus of the inner field, not of this layout.
     */
    override fun isFocused()=  editView.isFocused

    fun setSearchBoxColor(@ColorInt color: Int) {
        ColorStateList.valueOf(color).run {
            bgLeftPart.backgroundTintList = this
            bgRightPart.backgroundTintList = this
        }
    }

    private inner class SearchTextWatcher : TextWatcher {

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            updateActionIcon()
        }
    }

    private fun updateActionIcon() = editView.run {
        if (text.isNotEmpty()) {
            searchIcon.run {
                setImageResource(R.drawable.vk_ic_cancel_24)
                setOnClickListener {
                    clearQuery()
                }
                visibility = View.VISIBLE
            }
        } else {
            searchIcon.visibility = View.GONE
        }
    }
}
