package com.vk.core.ui.tracking.pager.adapter

import androidx.viewpager.widget.PagerAdapter

/**
 * A pager adapter whose pages the screen tracking follows.
 */
abstract class UiTrackingPagerAdapter : PagerAdapter()
