package com.vk.core.fragments

/**
 * Told by [FragmentNavigationController] which screen and which stack are shown.
 */
interface FragmentNavigationListener {

    /**
     * Takes null when no screen is shown.
     */
    fun onCurrentScreenChanged(screen: Class<out FragmentImpl>?)

    fun onStackChanged(screen: Class<out FragmentImpl>?, animate: Boolean, reverse: Boolean)
}
