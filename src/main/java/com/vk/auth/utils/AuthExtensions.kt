/*
 * Watches text fields for the auth screens. TextChangesObservable turns a TextView's edits into an
 * RxJava stream of AuthExtensions values, and afterTextChanged attaches a plain callback. Both
 * report the whole text after each edit. The observable first emits the current text, which
 * skipInitialValue drops.
 */
package com.vk.auth.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

/**
 * One change of a text field: its text after the change.
 */
class AuthExtensions(val text: String)

/**
 * The changes of a text field's text, starting with the text it has when subscribed.
 */
class TextChangesObservable(private val view: TextView) : Observable<AuthExtensions>() {

    /**
     * Drops only the value emitted on subscription, so every later edit passes through.
     */
    fun skipInitialValue(): Observable<AuthExtensions> = skip(1)

    override fun subscribeActual(observer: Observer<in AuthExtensions>) {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = observer.onNext(AuthExtensions(s.toString()))
        }
        // Disposing removes the watcher, so an observer that unsubscribed gets no further edits.
        val disposable = Disposables.fromAction { view.removeTextChangedListener(watcher) }
        observer.onSubscribe(disposable)
        observer.onNext(AuthExtensions(view.text.toString()))
        // The watcher is added only if the observer did not dispose while handling the first
        // value, because the dispose action has already run by then and would never remove it.
        if (!disposable.isDisposed) view.addTextChangedListener(watcher)
    }
}

fun TextView.toAuthExtensions() = TextChangesObservable(this)

/**
 * There is no handle for removing this watcher, so action runs on every later edit.
 */
fun TextView.afterTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = action(s.toString())
})
