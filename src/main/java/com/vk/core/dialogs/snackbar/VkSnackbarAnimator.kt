/*
 * Moves one view in and out by animating its translationY and alpha, and reports the end of each
 * move through onIn and onOut.
 */
package com.vk.core.dialogs.snackbar

import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Slides a snackbar view up from below the screen edge and back down.
 */
class VkSnackbarAnimator(private val view: View, private val bottomOffset: Int) {

    var onIn: (() -> Unit)? = null
    var onOut: (() -> Unit)? = null

    fun inIn(animated: Boolean) {
        if (!animated) {
            view.visibility = View.VISIBLE
            onIn?.invoke()
            return
        }
        // Posting lets the view be laid out first, so its height is known; with height 48 and
        // bottomOffset 16 it starts 64 px down and fully transparent.
        view.post {
            view.translationY = hiddenOffset()
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().translationY(0f).alpha(1f).setDuration(DURATION)
                .setInterpolator(FastOutSlowInInterpolator())
                .withEndAction { onIn?.invoke() }
                .start()
        }
    }

    fun outOut(animated: Boolean) {
        // Cancelling first stops a running slide-in, and a cancelled animation skips its end
        // action, so onIn won't fire after this.
        view.animate().cancel()
        if (!animated) {
            // INVISIBLE keeps the view's layout space.
            view.visibility = View.INVISIBLE
            onOut?.invoke()
            return
        }
        view.animate().translationY(hiddenOffset()).alpha(0f).setDuration(DURATION)
            .setInterpolator(FastOutSlowInInterpolator())
            .withEndAction { onOut?.invoke() }
            .start()
    }

    private fun hiddenOffset() = (view.height + bottomOffset).toFloat()

    private companion object {
        const val DURATION = 250L
    }
}
