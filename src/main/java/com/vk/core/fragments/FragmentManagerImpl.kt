/*
 * Wrapper around a FragmentManager. The add, show, hide, remove and animation calls all go into
 * one transaction, opened by the first such call and committed by commitTransaction. It also holds
 * the back stack bridge that FragmentImpl.finish reaches through getNavigationManager, and it
 * builds wrappers for the child managers of added fragments.
 */
package com.vk.core.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Wraps a [FragmentManager] with one open transaction at a time and the back stack that owns its fragments.
 */
class FragmentManagerImpl(private val manager: FragmentManager) {

    private var transaction: FragmentTransaction? = null
    private var bridge: FragmentManagerBackStackBridge? = null

    fun original(): FragmentManager = manager

    fun setBackStackBridge(bridge: FragmentManagerBackStackBridge?) {
        this.bridge = bridge
    }

    fun getBackStackBridge(): FragmentManagerBackStackBridge? = bridge

    fun beginTransaction() {
        // While a transaction is open, later calls reuse it, so several operations end up in one
        // commit.
        if (transaction == null) {
            transaction = manager.beginTransaction()
        }
    }

    fun commitTransaction() {
        // Commits at once, even after state is saved. The reference is then cleared even when no
        // transaction was open, so the next operation starts a fresh one.
        transaction?.commitNowAllowingStateLoss()
        transaction = null
    }

    private fun current(): FragmentTransaction {
        beginTransaction()
        // Non-null because beginTransaction has just set it if it was null.
        return transaction!!
    }

    fun setCustomAnimations(enter: Int, exit: Int) {
        current().setCustomAnimations(enter, exit)
    }

    fun add(containerId: Int, fragment: Fragment, tag: String) {
        current().add(containerId, fragment, tag)
    }

    fun show(fragment: Fragment) {
        current().show(fragment)
    }

    fun hide(fragment: Fragment) {
        current().hide(fragment)
    }

    fun remove(fragment: Fragment) {
        current().remove(fragment)
    }

    /**
     * Null for a missing tag, or for a fragment that is not a FragmentImpl.
     */
    fun findFragmentByTag(tag: String?): FragmentImpl? = manager.findFragmentByTag(tag) as? FragmentImpl

    /**
     * Managers of the fragments' children, for fragments that hold screens of their own.
     */
    fun getChildManagers(): List<FragmentManagerImpl> =
        manager.fragments.filter { it.isAdded }.map { FragmentManagerImpl(it.childFragmentManager) }
}
