/*
 * Sets one of two interpolators on an animator; each call creates a new interpolator, so none is
 * shared between animators.
 */
package com.vk.core.util

import android.animation.Animator
import android.view.animation.DecelerateInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * The app's standard animation curves.
 */
object AnimationUtils {

    @JvmStatic
    fun applyStandardInterpolator(animator: Animator) {
        animator.interpolator = FastOutSlowInInterpolator()
    }

    @JvmStatic
    fun applyDecelerateInterpolator(animator: Animator) {
        animator.interpolator = DecelerateInterpolator()
    }
}
