/*
 * Extension functions that tie RxJava disposables and observables to app concerns. They collect
 * subscriptions into a CompositeDisposable, check whether a disposable is still live, subscribe
 * with errors logged, and show a delayed progress dialog for the lifetime of a subscription. Every
 * withProgress call shares one main-looper Handler, which posts the dialog's show after a delay
 * and drops that post when the stream finishes.
 */
package com.vk.core.extensions

import android.content.Context
import b.h.g.k.VKProgressDialog
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Returns the receiver itself, so the call can end a subscription chain.
 */
fun Disposable.addTo(disposables: CompositeDisposable): Disposable = also { disposables.add(it) }

fun Disposable.disposeBy(disposables: CompositeDisposable): Disposable = addTo(disposables)

/**
 * False for null; true only while the disposable has not been disposed.
 */
fun isActive(disposable: Disposable?): Boolean = disposable != null && !disposable.isDisposed

/** Subscribes for the side effects only; an error is logged. */
fun <T> Observable<T>.subscribeAndForget(): Disposable = subscribe({}, { L.error(it) })

/**
 * Shows a cancellable progress dialog from subscription until the stream ends; cancelling the
 * dialog disposes the subscription.
 */
fun <T> Observable<T>.withProgress(context: Context?, delayMillis: Long = 300L): Observable<T> {
    // Without a context no dialog can be built, so the stream is returned unchanged.
    context ?: return this
    var dialog: VKProgressDialog? = null
    // Holds the pending show so doFinally can cancel it; it does nothing until subscription
    // replaces it.
    var shown = Runnable {}
    // Events below this point arrive on the main thread, so doFinally after a normal end runs
    // there.
    return observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { disposable ->
            val progress = VKProgressDialog(context).apply {
                setMessage(AppContextHolder.context.getString(com.vk.core.R.string.loading_please_wait))
                setCancelable(true)
                setOnCancelListener { disposable.dispose() }
            }
            dialog = progress
            shown = Runnable { progress.show() }
            // Because the show is delayed, a stream that ends within delayMillis (300 ms by
            // default) never shows the dialog, since doFinally removes the post first.
            progressHandler.postDelayed(shown, delayMillis)
        }
        .doFinally {
            progressHandler.removeCallbacks(shown)
            // A dialog still waiting for its delayed show is not showing, so only a visible one is
            // dismissed.
            dialog?.takeIf { it.isShowing }?.dismiss()
        }
}

fun <T> Observable<T>.wrapProgress(context: Context?): Observable<T> = withProgress(context)

private val progressHandler by lazy { android.os.Handler(android.os.Looper.getMainLooper()) }
