/*
 * Fills BaseViewerScreen's hooks for a single photo. createView puts an ImageViewerImageView for
 * the thumbnail's entry and size into the container, adds a zero-size ClippingView and starts the
 * grow animation from the thumbnail. dismiss plays the way back into the same thumbnail, and
 * onHidden tells the listener afterwards.
 */
package com.vk.attachpicker.screen

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.attachpicker.widget.ClippingView
import com.vk.attachpicker.widget.ImageViewerImageView

/**
 * Shows one photo full screen: it grows out of its thumbnail, zooms with two fingers and goes back
 * into the thumbnail on a vertical swipe or back.
 */
class ViewerScreen(private val thumb: ThumbInfo, listener: Listener?) : BaseViewerScreen() {

    /** Told when the viewer has gone. */
    fun interface Listener {
        fun onDismissed()
    }

    /**
     * Set in createView; reading imageView or imageScale before that throws.
     */
    private lateinit var image: ImageViewerImageView

    init {
        this.listener = listener
        backgroundDrawable = ColorDrawable(Color.BLACK)
        backgroundDrawableAnimation = ColorDrawable(Color.BLACK)
    }

    override val imageView: ImageViewerImageView get() = image

    override val contentView: View get() = image

    override val bottomInset = 0f

    /**
     * Empty lists, so no other views animate in or out with the photo.
     */
    override val inAnimators = emptyList<ObjectAnimator>()

    override val outAnimators = emptyList<ObjectAnimator>()

    override val imageScale: Float get() = image.scale

    override fun createView(inflater: LayoutInflater): View {
        // The container must already exist when the view is created.
        val layout = container!!
        image = ImageViewerImageView(layout.context).apply { setEntry(thumb.entry, thumb.imageWidth, thumb.imageHeight) }
        layout.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        clippingView = ClippingView(layout.context).also { layout.addView(it, FrameLayout.LayoutParams(0, 0)) }
        animateIn(layout, thumb)
        return layout
    }

    override fun cancelDismiss() {
        // Undoes a swipe that did not close the viewer: the drag offset goes back to zero, both
        // backgrounds turn opaque again (alpha 255), and the photo slides back to its place at
        // scale 1.
        setDragOffset(0f)
        backgroundDrawable.alpha = 255
        backgroundDrawableAnimation.alpha = 255
        contentView.animate().translationY(0f).scaleX(1f).scaleY(1f).setInterpolator(interpolator).start()
    }

    override fun dismiss() = animateOut(thumb)

    override fun onHidden() {
        listener?.onDismissed()
    }

    override fun onOpened() {}
}
