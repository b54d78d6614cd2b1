/*
 * Shows a media entry and clips its drawing by a horizontal inset applied to both sides and by
 * separate top and bottom insets. The plain setters and the CLIP_* properties both write these
 * fields and invalidate the view. The properties are the form an animator drives. Drawing applies
 * the insets as a canvas clip around the normal image draw.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.graphics.Canvas
import android.util.Property
import com.vk.imageloader.view.VKImageView
import com.vk.mediastore.system.MediaStoreEntry

/**
 * The picture that flies between a thumbnail and the full-screen viewer, cut at its sides, top and
 * bottom by animatable amounts.
 */
class ClippingView(context: Context) : VKImageView(context) {

    /**
     * The insets are in pixels. With a width of 100 and clipHorizontal of 10, only x 10 to 90 is
     * drawn.
     */
    private var clipHorizontal = 0
    private var clipTop = 0
    private var clipBottom = 0

    /** Shows [entry]; [full] asks for the full-size picture rather than the thumbnail's. */
    fun loadEntry(entry: MediaStoreEntry?, full: Boolean) {
        // A null entry loads a null address.
        load(entry?.uri?.toString())
    }

    fun setClipHorizontal(value: Int) {
        clipHorizontal = value
        invalidate()
    }

    fun setClipVertical(value: Int) {
        clipTop = value
        clipBottom = value
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        // Saving and restoring confines the clip to this view's own drawing.
        canvas.save()
        canvas.clipRect(clipHorizontal, clipTop, width - clipHorizontal, height - clipBottom)
        super.draw(canvas)
        canvas.restore()
    }

    /**
     * The read and write lambdas reach the private fields directly, which bypasses the setters, so
     * set invalidates itself.
     */
    private class Clip(name: String, private val read: (ClippingView) -> Int, private val write: (ClippingView, Int) -> Unit) :
        Property<ClippingView, Int>(Int::class.java, name) {
        override fun get(view: ClippingView) = read(view)

        override fun set(view: ClippingView, value: Int) {
            write(view, value)
            view.invalidate()
        }
    }

    companion object {
        @JvmField
        val CLIP_HORIZONTAL: Property<ClippingView, Int> = Clip("clipHorizontal", { it.clipHorizontal }, { view, value -> view.clipHorizontal = value })

        @JvmField
        val CLIP_TOP: Property<ClippingView, Int> = Clip("clipTop", { it.clipTop }, { view, value -> view.clipTop = value })

        @JvmField
        val CLIP_BOTTOM: Property<ClippingView, Int> = Clip("clipBottom", { it.clipBottom }, { view, value -> view.clipBottom = value })
    }
}
