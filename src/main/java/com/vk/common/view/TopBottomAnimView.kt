/*
 * This view endlessly slides vertically across the screen. Its translationY moves linearly over
 * 2.5 s from below the screen bottom to above the top, then back again. At each turn the view
 * flips vertically. The animator is built lazily once the view is visible and has a height.
 * Becoming GONE or detaching pauses it, and becoming VISIBLE starts it again.
 */
package com.vk.common.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.vk.core.util.Screen

class TopBottomAnimView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var animator: ObjectAnimator? = null
    private var scale = -1f

    private fun createAnimator() {
        // With zero height no animator is made, and a later VISIBLE retries.
        if (height == 0) return
        // For example, with height 100 and screen height 1920, the view goes from 2020 to -100,
        // fully off-screen at both ends.
        val from = Screen.height() + height
        val to = -1 * height
        animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, from.toFloat(), to.toFloat()).apply {
            duration = 2500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                    // scale starts at -1, so the first turn sets scaleY to -1 and the next sets it
                    // back to 1, alternating each repeat.
                    scaleY = scale
                    scale *= -1
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }

    }

    private fun pauseAnimation() {
        animator?.let {
            if (it.isRunning) it.pause()
        }
    }

    private fun startAnimation() {
        animator?.let {
            // A running animation is not started again.
            if (it.isPaused || !it.isStarted) it.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pauseAnimation()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.GONE -> pauseAnimation()
            View.VISIBLE -> {
                startAnimation()
                if (animator == null) {
                    // The first VISIBLE finds no animator. Creation is retried after 100 ms, when
                    // the height may no longer be zero.
                    postDelayed({
                        createAnimator()
                        startAnimation()
                    }, 100)
                }
            }
        }
    }

    companion object
}
