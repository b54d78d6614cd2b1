/*
 * Sets the final alpha, vertical offset and visibility on a horizontal scroll view when an
 * animation ends, then runs an optional callback.
 */
package com.vk.cameraui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.HorizontalScrollView

import com.vk.extensions.setVisible

class AlphaAnimatorListener(
    private val scrollView: HorizontalScrollView,
    private val alpha: Float,
    private val translationY: Float,
    cameraUiView: CameraUIView,
    private val visible: Boolean,
    private val callback: (() -> Unit)?
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        scrollView.setAlpha(alpha)
        scrollView.setTranslationY(translationY)
        scrollView.setVisible(visible)
        // Runs only after the final view state has been applied, so the callback sees those
        // values.
        callback?.invoke()
    }
}
