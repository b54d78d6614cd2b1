/*
 * Drawable helpers for Java and Kotlin callers. ALPHA lets an ObjectAnimator animate a drawable's
 * alpha, which ranges from 0 to 255.
 */
package com.vk.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Property
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Drawable helpers: tinting, compound drawables and the alpha property for animators.
 */
object DrawableUtils {

    @JvmField
    val ALPHA: Property<Drawable, Int> = object : Property<Drawable, Int>(Int::class.java, "alpha") {
        override fun get(drawable: Drawable): Int = drawable.alpha

        override fun set(drawable: Drawable, value: Int) {
            drawable.alpha = value
        }
    }

    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableId: Int, @ColorRes colorId: Int): Drawable? =
        context.getTintedDrawable(drawableId, context.getColorCompat(colorId))

    /**
     * Uses the relative slots, so "left" is the start side and "right" the end side; they swap in
     * right-to-left layouts. Bounds come from the drawable's intrinsic size, and the other three
     * slots are cleared.
     */
    @JvmStatic
    fun setLeftDrawable(view: TextView, drawable: Drawable?) =
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

    @JvmStatic
    fun setRightDrawable(view: TextView, drawable: Drawable?) =
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
}
