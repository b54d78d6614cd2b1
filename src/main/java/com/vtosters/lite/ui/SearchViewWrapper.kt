/*
 * Builds a collapsible toolbar search field and passes its text to a SearchListener. Each
 * keystroke is reported at once, and again once DELAY_MS passes with no further typing. A submit
 * cancels any pending delayed report, reports the query, passes a non-null query to the optional
 * SearchResultListener and hides the keyboard. setQuery and hideKeyboard act only on the menu item
 * and view that onCreateOptionsMenu makes. A setVisible call made earlier is kept and applied when
 * the item is created.
 */
package com.vtosters.lite.ui

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import com.vtosters.lite.R

/**
 * The search action of a toolbar: a collapsible search field that reports typed and submitted
 * queries, the typed ones also once typing pauses.
 */
class SearchViewWrapper(private val activity: Activity?, private val listener: SearchListener) {

    /** Told of the query as it is typed and submitted. */
    interface SearchListener {
        fun onQuerySubmitted(query: String?)
        fun onQueryTextChanged(query: String?)
        fun onQueryChangedDelayed(query: String?)
    }

    /** Told of each query that is submitted. */
    fun interface SearchResultListener {
        fun onSearch(query: String)
    }

    /**
     * This handler is bound to the main looper, so delayed reports run on the UI thread. Every
     * callback pending on it is the one delayed report, which is why clearing all of them is
     * enough.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var resultListener: SearchResultListener? = null
    private var menuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private var visible = true

    fun setResultListener(listener: SearchResultListener?) {
        resultListener = listener
    }

    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        // Without an activity no view or menu item is made, and setQuery, setVisible and
        // hideKeyboard then do nothing.
        val context = activity ?: return
        val view = SearchView(context)
        view.queryHint = context.getString(R.string.attach_search)
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Drops a delayed report that is still pending, so it cannot arrive after the
                // submit with older text.
                handler.removeCallbacksAndMessages(null)
                listener.onQuerySubmitted(query)
                // A null query still reaches onQuerySubmitted but is not passed to the result
                // listener.
                query?.let { resultListener?.onSearch(it) }
                hideKeyboard()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                listener.onQueryTextChanged(newText)
                handler.removeCallbacksAndMessages(null)
                // Typing "a" then "b" within 300 ms posts a report for "a", removes it on "b", and
                // only the text with "b" is reported 300 ms after the last key.
                handler.postDelayed({ listener.onQueryChangedDelayed(newText) }, DELAY_MS)
                return true
            }
        })
        searchView = view
        menuItem = menu?.add(R.string.attach_search)?.apply {
            setIcon(android.R.drawable.ic_menu_search)
            actionView = view
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            // Applies a visibility set by setVisible before the menu existed.
            isVisible = visible
        }
    }

    fun setQuery(query: String) {
        // The item is expanded first so the collapsed field is open. Passing false sets the text
        // without submitting it.
        menuItem?.expandActionView()
        searchView?.setQuery(query, false)
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        menuItem?.isVisible = visible
    }

    fun hideKeyboard() {
        val view = searchView ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private companion object {
        const val DELAY_MS = 300L
    }
}
