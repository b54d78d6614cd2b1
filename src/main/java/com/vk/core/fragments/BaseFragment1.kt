package com.vk.core.fragments

/**
 * The name some screens give [BaseFragment].
 */
typealias BaseFragment1 = BaseFragment
