package com.vk.core.simplescreen

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes

/**
 * A full-window screen laid over an activity's content, without a fragment: [show] puts its view
 * on top and routes back presses to [onBackPressed]; [close] takes it away.
 */
abstract class BaseScreen {

    private var host: Activity? = null
    private var view: View? = null
    /**
     * Enabled from the start. A back press first asks onBackPressed and closes the screen when it
     * returns false.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!onBackPressed()) close()
        }
    }

    abstract fun createView(inflater: LayoutInflater): View

    /**
     * The view is built once and kept until close, so showing again after close inflates a fresh
     * view.
     */
    open fun getView(inflater: LayoutInflater): View = view ?: createView(inflater).also { view = it }

    fun getActivity(): Activity? = host

    fun getHostActivity(): Activity? = host

    fun getString(@StringRes resId: Int): String = host!!.getString(resId)

    /** Shows the screen over [activity]'s content. */
    fun show(activity: Activity) {
        host = activity
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Added last to android.R.id.content, so it draws above the activity's own views. Only a
        // ComponentActivity gets back handling.
        content.addView(getView(activity.layoutInflater), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        // Every show reports a zero top inset.
        onTopInsetChanged(0)
    }

    open fun onTopInsetChanged(topInset: Int) {}

    /** @return true when the screen handled back itself; otherwise it closes. */
    open fun onBackPressed(): Boolean = false

    /**
     * The callback is removed first so later back presses skip this screen. host is cleared, so
     * getString throws after close.
     */
    open fun close() {
        backCallback.remove()
        (view?.parent as? ViewGroup)?.removeView(view)
        view = null
        host = null
    }
}
