package com.vk.navigation.autoplay

/**
 * A screen that plays media by itself while its tab is shown.
 */
interface FragmentWithAutoPlay {
    fun resumeAutoPlay()

    fun pauseAutoPlay()
}
