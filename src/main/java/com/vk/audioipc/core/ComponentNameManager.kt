package com.vk.audioipc.core

import android.content.ComponentName

/**
 * Names the player service to bind: the service class in this app's package.
 */
class ComponentNameManager(private val serviceClassName: String, private val packageName: String) {

    @Volatile
    var currentComponentName = ComponentName(packageName, serviceClassName)
        private set

    /**
     * Always resolves to the same name and calls onResolved at once, on the caller's thread.
     */
    fun resolveComponentName(onResolved: () -> Unit) {
        currentComponentName = ComponentName(packageName, serviceClassName)
        onResolved()
    }

    fun reset() {
        currentComponentName = ComponentName(packageName, serviceClassName)
    }
}
