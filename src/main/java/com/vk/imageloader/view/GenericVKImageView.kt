/*
 * Wraps Fresco's SimpleDraweeView: load either sets the image uri or clears it, and clearing also
 * puts back a placeholder and scale type saved by setEmptyImagePlaceholder, which maps Android's
 * ImageView scale types onto Fresco's.
 */
package com.vk.imageloader.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * An image view over Fresco that loads a url and shows a placeholder while empty or loading.
 */
open class GenericVKImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SimpleDraweeView(context, attrs, defStyle) {

    /**
     * Both stay null until setEmptyImagePlaceholder runs; until then clear only removes the image.
     */
    private var emptyPlaceholder: Drawable? = null
    private var emptyScaleType: ScalingUtils.ScaleType? = null

    /** Loads [url]; null or empty shows the empty placeholder instead. */
    open fun load(url: String?) {
        if (url.isNullOrEmpty()) {
            clear()
        } else {
            setImageURI(url)
        }
    }

    fun clear() {
        // The cast picks the String overload of setImageURI, since a bare null would match the Uri
        // one as well.
        setImageURI(null as String?)
        emptyPlaceholder?.let { hierarchy.setPlaceholderImage(it, emptyScaleType) }
    }

    fun setPlaceholderImage(drawable: Drawable?) = hierarchy.setPlaceholderImage(drawable)

    fun setEmptyImagePlaceholder(drawable: Drawable?, scaleType: ImageView.ScaleType) {
        emptyPlaceholder = drawable
        // Types with no case here, such as MATRIX, FIT_START or FIT_END, fall back to CENTER_CROP.
        emptyScaleType = when (scaleType) {
            ImageView.ScaleType.FIT_XY -> ScalingUtils.ScaleType.FIT_XY
            ImageView.ScaleType.CENTER -> ScalingUtils.ScaleType.CENTER
            ImageView.ScaleType.CENTER_INSIDE -> ScalingUtils.ScaleType.CENTER_INSIDE
            ImageView.ScaleType.FIT_CENTER -> ScalingUtils.ScaleType.FIT_CENTER
            else -> ScalingUtils.ScaleType.CENTER_CROP
        }
    }

    fun setActualScaleType(scaleType: ScalingUtils.ScaleType) {
        hierarchy.actualImageScaleType = scaleType
    }
}
