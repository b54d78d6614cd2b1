package com.vk.core.fragments

/**
 * The back stack behind a [FragmentManagerImpl], as its fragments see it.
 */
interface FragmentManagerBackStackBridge {

    fun removeFromBackStack(impl: FragmentImpl)

    /**
     * Counts entries; FragmentImpl.finish pops only when the count is above one.
     */
    fun getStackCount(): Int
}
