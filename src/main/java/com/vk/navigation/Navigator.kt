/*
 * Builds a screen entry from the fragment class and a copy of the argument bundle. It then finds
 * the shell by walking the context's wrappers up to the activity, and asks that shell's navigation
 * controller to show the entry, plainly or for a result.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import com.vk.core.fragments.FragmentEntry
import com.vk.core.fragments.FragmentImpl

/**
 * Opens a screen of [fragmentClass] with [args] in the shell.
 */
open class Navigator(private val fragmentClass: Class<out FragmentImpl>) {

    /**
     * Callers and subclasses fill it before opening; each build copies it, so later changes don't
     * reach an entry already shown.
     */
    val args = Bundle()

    protected open fun onBuild() {
    }

    /**
     * @return false when [context] is not within the shell.
     */
    fun open(context: Context?): Boolean {
        val host = hostOf(context) ?: return false
        host.navigationController.showFragment(build())
        return true
    }

    fun openForResult(from: FragmentImpl, requestCode: Int): Boolean {
        val host = hostOf(from.activity) ?: return false
        host.navigationController.showForResult(from, build(), requestCode)
        return true
    }

    private fun build(): FragmentEntry {
        onBuild()
        return FragmentEntry(fragmentClass, Bundle(args))
    }

    private fun hostOf(context: Context?): NavigationDelegate? {
        var current = context
        // Unwraps wrappers such as themed contexts until an Activity or a non-wrapper is reached;
        // a null context stays null and the open fails.
        while (current !is Activity && current is ContextWrapper) {
            current = current.baseContext
        }
        return (current as? NavigationDelegateProvider)?.getNavigationDelegate()
    }
}
