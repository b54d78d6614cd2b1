/*
 * Stores a Parcelable in a Bundle under a key, and reads it back typed by the class the caller
 * passes.
 */
package com.vk.core.util.state

import android.os.Bundle
import android.os.Parcelable

/**
 * Keeps a screen's state in its saved-instance bundle.
 */
object AppStateCache {

    fun save(bundle: Bundle, key: String, state: Parcelable) {
        bundle.putParcelable(key, state)
    }

    fun <T : Parcelable> restore(bundle: Bundle, key: String, stateClass: Class<T>): T? {
        // Unparcelling needs a class loader that can find the state's class, so the caller's class
        // supplies it.
        bundle.classLoader = stateClass.classLoader
        return try {
            stateClass.cast(bundle.getParcelable(key))
        } catch (e: RuntimeException) {
            // A missing key gives null through cast(null). A value of another type, or one that
            // fails to unparcel, also ends as null.
            null
        }
    }
}
