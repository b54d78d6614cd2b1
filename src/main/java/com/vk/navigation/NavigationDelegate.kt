package com.vk.navigation

import com.vk.core.fragments.FragmentManagerImpl
import com.vk.core.fragments.FragmentNavigationController

/**
 * The shell's side that screens open one another through.
 */
interface NavigationDelegate {

    /**
     * Navigator opens screens only through this controller.
     */
    val navigationController: FragmentNavigationController

    val navigationManager: FragmentManagerImpl
}
