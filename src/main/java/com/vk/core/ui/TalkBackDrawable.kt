/*
 * Pairs a drawable resource with the string resource TalkBack reads for it, plus an optional tint;
 * instances come only from create.
 */
package com.vk.core.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/** An icon with the description TalkBack reads for it; a non-zero [tint] colours the icon. */
class TalkBackDrawable private constructor(
    @DrawableRes private val drawableRes: Int,
    @StringRes private val descriptionRes: Int,
    @ColorInt private val tint: Int
) {

    /**
     * mutate() keeps the tint from spreading to other drawables that share this resource's state.
     * A tint of 0 means no tint.
     */
    fun getDrawable(context: Context): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)?.mutate()?.apply { if (tint != 0) setTint(tint) }

    fun getDescription(context: Context): String = context.getString(descriptionRes)

    companion object {
        @JvmStatic
        fun create(@DrawableRes drawableRes: Int, @StringRes descriptionRes: Int, @ColorInt tint: Int) =
            TalkBackDrawable(drawableRes, descriptionRes, tint)
    }
}
