package com.vk.core.extensions

import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import b.h.g.g.BuildInfo

/** Runs [action] in debug builds only. */
inline fun runAction(action: () -> Unit) {
    // Inline, so in release builds the lambda is neither allocated nor run.
    if (BuildInfo.isDebug()) action()
}

/**
 * Conversions that API requests use for their parameters.
 */
object GeneralFunctions {
    @JvmStatic
    fun toInt(value: Boolean): Int = if (value) 1 else 0
}

/**
 * Collection helpers for Java and Kotlin callers.
 */
object CollectionExt {
    @JvmStatic
    fun <T> toArrayList(items: Collection<T>): ArrayList<T> = ArrayList(items)

    @JvmStatic
    fun <T> removeWhere(items: MutableCollection<T>, predicate: (T) -> Boolean): Boolean = items.removeAll(predicate)
}

/**
 * SparseArray helpers.
 */
object SparseArrayExtensions {
    @JvmStatic
    fun containsKey(array: SparseArray<*>, key: Int): Boolean = array.indexOfKey(key) >= 0
}

/**
 * Fragment helpers.
 */
object FragmentExt {
    /** Sets dark status bar icons when [lightStatusBar], light ones otherwise. */
    @JvmStatic
    fun setupStatusBar(fragment: Fragment, view: View, lightStatusBar: Boolean) {
        val window = fragment.activity?.window ?: return
        // The current flags are read first, so other system UI flags stay set.
        val flags = window.decorView.systemUiVisibility
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = if (lightStatusBar) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
