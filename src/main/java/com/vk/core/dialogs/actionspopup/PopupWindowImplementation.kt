/*
 * Wraps PopupWindow so that each overridden show method first creates a PopupAnimator and
 * registers dismissal on anchor detach and, with dismissOnRotate, on an orientation change. It
 * then shows the window and animates it in on a later handler turn. dismiss() drops that pending
 * show and starts an animated hide, calling the real dismiss only from the hide callback.
 */
package com.vk.core.dialogs.actionspopup

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.vk.core.extensions.bounds
import com.vk.core.util.Screen
import com.vk.core.util.toActivity

class PopupWindowImplementation(
        contentView: View,
        private val anchorView: View,
        private val background: View,
        private val content: View,
        private val dismissOnRotate: Boolean
) : PopupWindow(contentView) {

    /**
     * Uses the constructing thread's looper; the show animation is posted here.
     */
    private val handler = Handler()

    /**
     * The orientation at construction, which the layout listener compares against.
     */
    private val orientation = anchorView.context.resources.configuration.orientation

    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
        ) {
            val currentOrientation = anchorView.context.resources.configuration.orientation
            if (dismissOnRotate && orientation != currentOrientation) {
                dismiss()
            }
        }
    }

    private var animator: PopupAnimator? = null

    init {
        updateSize(dismissOnRotate, anchorView, content)

        isFocusable = true
        // Zero turns off the window's own transition, so PopupAnimator is the only animation.
        animationStyle = 0
        setBackgroundDrawable(TransparentDrawable())
        inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
    }

    private fun showWithAnimation(show: () -> Unit) {
        // hide(false) puts both views in the hidden state before the window appears, so the posted
        // show animates in from nothing.
        animator = PopupAnimator(anchorView, background, content).also { it.hide(false) }
        anchorView.addOnLayoutChangeListener(layoutChangeListener)
        anchorView.addOnAttachStateChangeListener(DismissOnDetachListener(anchorView, this))

        // Copy the activity's system UI visibility to the content before showing the popup
        anchorView.context.toActivity()?.let { activity ->
            activity.window?.decorView?.let { view ->
                val params = view.systemUiVisibility
                content.systemUiVisibility = params
            }
        }

        show()

        // Animate in once the popup has been shown
        handler.post {
            animator?.show(true)
        }
    }

    /**
     * With dismissOnRotate, the content's current measured size is used. Otherwise the width fills
     * the parent and the height is the root height minus the anchor height minus the status bar,
     * for example 2000 - 150 - 80 = 1770.
     */
    private fun updateSize(dismissOnRotate: Boolean, anchor: View, contentView: View) {
        val width: Int
        val height: Int
        if (dismissOnRotate) {
            width = contentView.measuredWidth
            height = contentView.measuredHeight
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = anchor.rootView.bounds.height() -
                    anchor.height -
                    Screen.statusBarHeight()
        }
        setWidth(width)
        setHeight(height)
    }

    override fun dismiss() {
        anchorView.removeOnLayoutChangeListener(layoutChangeListener)
        // Cancel the pending show animation
        handler.removeCallbacksAndMessages(null)
        // With no animator, because the popup was never shown, this does nothing. Clearing
        // animator before super.dismiss makes a later dismiss a no-op.
        animator?.also { animator ->
            animator.setHideCallback {
                this.animator = null
                super.dismiss()
            }
            animator.hide(true)
        }
    }

    /**
     * Each show override passes its super call as a lambda, so the setup in showWithAnimation runs
     * before the window is shown.
     */
    override fun showAsDropDown(view: View) {
        showWithAnimation { super.showAsDropDown(view) }
    }

    override fun showAsDropDown(view: View, xoff: Int, yoff: Int) {
        showWithAnimation { super.showAsDropDown(view, xoff, yoff) }
    }

    override fun showAsDropDown(view: View, xoff: Int, yoff: Int, gravity: Int) {
        showWithAnimation { super.showAsDropDown(view, xoff, yoff, gravity) }
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        showWithAnimation { super.showAtLocation(parent, gravity, x, y) }
    }

    /**
     * Draws nothing, giving the window a non-null background without painting one.
     */
    private class TransparentDrawable : Drawable() {
        override fun draw(canvas: Canvas) {}

        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(cf: ColorFilter?) {}

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSPARENT
    }

}
