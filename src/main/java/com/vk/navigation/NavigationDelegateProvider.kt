package com.vk.navigation

/**
 * An activity that shows screens through a [NavigationDelegate].
 */
interface NavigationDelegateProvider {
    /**
     * Navigator finds this by unwrapping a context down to its activity.
     */
    fun getNavigationDelegate(): NavigationDelegate
}
