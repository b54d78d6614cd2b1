/*
 * Runs the show and hide transitions of a popup. A background view and a content view fade
 * together while one edge of the content slides, and the direction is fixed by where the anchor
 * sits when a show starts. show and hide each cancel any running set, then either switch
 * visibility at once or build an AnimatorSet from the ViewMeasurer callback. The showSet and
 * hideSet fields act as running flags and are cleared by the end listeners. The above flag chosen
 * by a show also steers the next hide.
 */
package com.vk.core.dialogs.actionspopup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import androidx.annotation.UiThread
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.vk.core.extensions.boundsOnScreen
import com.vk.core.util.ViewMeasurer
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.extensions.visible

@UiThread
internal class PopupAnimator(
        private val anchor: View,
        private val background: View,
        private val content: View
) {

    companion object {
        private val showInterpolator = LinearOutSlowInInterpolator()
        private val hideInterpolator = FastOutLinearInInterpolator()
    }

    /**
     * True when the anchor's centre was at or above the content's centre at the last animated
     * show; it picks whether the bottom or the top edge moves.
     */
    private var above = false

    /**
     * Each of these is non-null from the moment its set is built until that set ends or is
     * cancelled.
     */
    private var showSet: AnimatorSet? = null
    private var hideSet: AnimatorSet? = null

    private var showCallback: (() -> Unit)? = null
    private var hideCallback: (() -> Unit)? = null

    fun setHideCallback(callback: () -> Unit) {
        hideCallback = callback
    }

    fun hide(animated: Boolean) {
        // Does nothing unless the popup is shown or being shown, so a repeated hide is ignored.
        if (!isTransitioning()) return

        if (animated) {
            hideAfterMeasure()
        } else {
            hideImmediately()
        }
    }

    fun isTransitioning(): Boolean {
        // True while a show runs, or while the content is visible and no hide is under way; show()
        // skips on true, and hide() proceeds only on true.
        return isShowRunning() || (content.visible && !isHideRunning())
    }

    fun show(animated: Boolean) {
        if (isTransitioning()) return

        if (animated) {
            showAfterMeasure()
        } else {
            showImmediately()
        }
    }

    private fun isAnchorAbove(): Boolean {
        // Compares vertical centres on screen, and a tie counts as above: an anchor centre of 400
        // and a content centre of 400 give true.
        return anchor.boundsOnScreen.exactCenterY() <= content.boundsOnScreen.exactCenterY()
    }

    private fun cancelAnimations() {
        // Listeners are removed before cancel, because cancel would otherwise fire the end
        // listeners, which null both set fields and reset visibility.
        showSet?.removeAllListeners()
        showSet?.cancel()
        showSet = null

        hideSet?.removeAllListeners()
        hideSet?.cancel()
        hideSet = null
    }

    private fun hideAfterMeasure() {
        cancelAnimations()
        ViewMeasurer.measure(content) { _, _ ->
            animateHide()
        }
    }

    private fun animateHide() {
        AnimatorSet().apply {
            addListener(VisibilityEndListener(View.INVISIBLE))
            addListener(CallbackEndListener(hideCallback))
            duration = 150
            interpolator = hideInterpolator
            hideSet = this

            // This mirrors the show range with content.bottom 300. With above true, the bottom
            // edge moves from 300 to 0. Otherwise the top edge moves from 0 to 300. Either way the
            // content collapses toward the anchor.
            val boundsRange = if (above) {
                content.bottom to 0
            } else {
                0 to content.bottom
            }
            val startBound = boundsRange.first
            val endBound = boundsRange.second

            background.alpha = 1f
            // Both views are forced to full opacity and shown, so the fade always starts from a
            // shown state.
            background.show()

            content.alpha = 1f
            content.show()
            if (above) {
                content.bottom = startBound
            } else {
                content.top = startBound
            }

            playTogether(
                    ObjectAnimator.ofFloat(background, View.ALPHA, 1f, 0f),
                    ObjectAnimator.ofFloat(content, View.ALPHA, 1f, 0f),
                    ValueAnimator.ofInt(startBound, endBound).apply {
                        addUpdateListener(BoundsUpdateListener())
                    }
            )
            start()
        }
    }

    /**
     * Skips the animation but still runs the hide callback, if one is set.
     */
    private fun hideImmediately() {
        cancelAnimations()

        background.hide()
        content.hide()

        hideCallback?.invoke()
    }

    private fun isHideRunning() = hideSet != null

    private fun isShowRunning() = showSet != null

    private fun showAfterMeasure() {
        cancelAnimations()

        // The anchor side is sampled before measuring and kept for the later hide.
        above = isAnchorAbove()
        ViewMeasurer.measure(content) { _, _ ->
            animateShow()
        }
    }

    private fun animateShow() {
        AnimatorSet().apply {
            addListener(VisibilityEndListener(View.VISIBLE))
            addListener(CallbackEndListener(showCallback))
            duration = 225
            interpolator = showInterpolator
            showSet = this

            // With above true and content.bottom 300, the bottom edge grows from 0 to 300, away
            // from the anchor. Otherwise the top edge moves from 300 to 0, growing upward.
            val boundsRange = if (above) {
                0 to content.bottom
            } else {
                content.bottom to 0
            }
            val startBound = boundsRange.first
            val endBound = boundsRange.second

            background.alpha = 0f
            background.show()

            content.show()
            if (above) {
                content.bottom = startBound
            } else {
                content.top = startBound
            }

            playTogether(
                    ObjectAnimator.ofFloat(background, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(content, View.ALPHA, 0f, 1f),
                    ValueAnimator.ofInt(startBound, endBound).apply {
                        addUpdateListener(BoundsUpdateListener())
                    }
            )
            start()
        }
    }

    private fun showImmediately() {
        cancelAnimations()

        background.visibility = View.VISIBLE
        content.visibility = View.VISIBLE

        showCallback?.invoke()
    }

    /**
     * Writes each animated int to the edge that above selects, reading the flag on every frame.
     */
    private inner class BoundsUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val y = animation.animatedValue as Int
            if (above) {
                content.bottom = y
            } else {
                content.top = y
            }
        }
    }

    /**
     * Sets the final visibility of both views. Both end listeners clear both set fields, since
     * cancelAnimations leaves at most one set alive.
     */
    private inner class VisibilityEndListener(val visibility: Int) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            showSet = null
            hideSet = null

            background.visibility = visibility
            content.visibility = visibility
        }
    }

    /**
     * Captures the callback when the set is built, so a later setHideCallback affects only sets
     * built afterwards.
     */
    private inner class CallbackEndListener(val callback: (() -> Unit)?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            showSet = null
            hideSet = null

            callback?.invoke()
        }
    }

}
