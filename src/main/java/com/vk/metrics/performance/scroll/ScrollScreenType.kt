package com.vk.metrics.performance.scroll

/**
 * The screen whose scrolling performance is measured.
 */
enum class ScrollScreenType {
    FEED_VIDEO,
    FRIENDS
}
