package com.vk.navigation

import com.vk.core.fragments.FragmentManagerImpl
import com.vk.core.fragments.FragmentNavigationController

/**
 * An activity that shows screens in a [FragmentNavigationController].
 */
interface NavigationHost {

    val navigationController: FragmentNavigationController

    val navigationManager: FragmentManagerImpl
}
