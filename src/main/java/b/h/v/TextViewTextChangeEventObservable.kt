/*
 * Emits a TextViewTextChangeEvent for each onTextChanged of one TextView. On subscription it first
 * sends an event holding the current text, with zeros for start, before and count. Each subscriber
 * gets its own watcher, which is also its disposable.
 */
package b.h.v

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * The text changes of a TextView; the watcher is removed when the subscription is disposed.
 */
class TextViewTextChangeEventObservable(private val view: TextView) : InitialValueObservable<TextViewTextChangeEvent>() {

    override val initialValue: TextViewTextChangeEvent
        get() = TextViewTextChangeEvent(view, view.text, 0, 0, 0)

    override fun subscribeListener(observer: Observer<in TextViewTextChangeEvent>) {
        val listener = Listener(view, observer)
        // onSubscribe comes before the watcher is attached, so the observer can dispose before any
        // change arrives.
        observer.onSubscribe(listener)
        view.addTextChangedListener(listener)
    }

    private class Listener(
        private val view: TextView,
        private val observer: Observer<in TextViewTextChangeEvent>
    ) : MainThreadDisposable(), TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // A change reported after dispose but before the watcher is removed is dropped.
            if (!isDisposed) observer.onNext(TextViewTextChangeEvent(view, s, start, before, count))
        }

        override fun afterTextChanged(s: Editable) = Unit

        /**
         * MainThreadDisposable runs onDispose on the main thread, so the watcher is removed there.
         */
        override fun onDispose() = view.removeTextChangedListener(this)
    }
}
