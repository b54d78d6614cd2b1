package com.vk.navigation.statusbar

/**
 * Marks a screen drawn under a light status bar.
 */
interface FragmentWhiteStatusBar
