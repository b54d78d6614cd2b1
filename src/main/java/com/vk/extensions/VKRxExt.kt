/*
 * Disposes Rx subscriptions when a fragment's lifecycle reaches destroy.
 */
package com.vk.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.disposables.Disposable

/**
 * Ties Rx subscriptions to the lifecycle of a screen.
 */
object VKRxExt {

    /** Disposes [disposable] when [fragment] is destroyed. */
    @JvmStatic
    fun bindTo(disposable: Disposable, fragment: Fragment): Disposable {
        // The observer reacts only to ON_DESTROY.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Removes itself first, so the lifecycle no longer holds this observer or the
                    // disposable.
                    source.lifecycle.removeObserver(this)
                    disposable.dispose()
                }
            }
        })
        // Returns the same disposable, so calls can be chained.
        return disposable
    }
}
