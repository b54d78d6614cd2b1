/*
 * Fragment base that collects the Rx subscriptions passed to addDisposable into one
 * CompositeDisposable and clears it in onDestroy, so those subscriptions end with the fragment.
 */
package com.vk.core.fragments

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A screen whose subscriptions end with it.
 */
open class DisposableFragment : FragmentImpl() {

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
