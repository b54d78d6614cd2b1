/*
 * Extension functions for TextView that set compound drawables, text size, text color and
 * visibility. The resource-id variants load ids through ContextCompat and treat 0 as meaning no
 * drawable or no tint. They then pass to setStartDrawable, setEndDrawable or their tinted forms,
 * which run through tintDrawable and then the private setCompoundDrawables. Because that helper
 * sets all four relative slots at once, each start or end setter also clears the other three.
 */
package com.vk.core.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import b.h.v.InitialValueObservable
import b.h.v.TextViewTextChangeEvent
import b.h.v.TextViewTextChangeEventObservable
import com.vk.core.util.getColorCompat
import com.vk.core.util.getTintedDrawable
import com.vk.core.util.resolveAttrColor

/**
 * Returns the drawable untouched when there is no tint list, and null when there is no drawable.
 * Otherwise it calls mutate first so the tint does not spread to other drawables that share the
 * same resource state, then wraps the result so it can be tinted.
 */
fun tintDrawable(drawable: Drawable?, colorStateList: ColorStateList?): Drawable? {
    if (colorStateList == null) return drawable
    var result: Drawable? = null
    drawable?.let {
        result = DrawableCompat.wrap(it.mutate())
        DrawableCompat.setTintList(result, colorStateList)
    }
    return result
}

fun TextView.clearCompoundDrawables() {
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
}

/**
 * Pixel units skip the scaled-density conversion that the plain setTextSize call applies.
 */
fun TextView.setTextSizePx(size: Float) = this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)

fun TextView.setStartDrawableRes(@DrawableRes drawableResId: Int) {
    setStartDrawableResWithColorRes(drawableResId, 0)
}

/**
 * A drawable id of 0 clears the start slot, a color id of 0 sets the drawable without a tint, and
 * any other pair loads both resources and tints the drawable.
 */
fun TextView.setStartDrawableResWithColorRes(@DrawableRes drawableResId: Int, @ColorRes colorId: Int) {
    when {
        drawableResId == 0 -> setStartDrawable(null)
        colorId == 0 -> setStartDrawable(ContextCompat.getDrawable(context, drawableResId))
        else -> setStartDrawableTinted(ContextCompat.getDrawable(context, drawableResId), ContextCompat.getColorStateList(context, colorId))
    }
}

fun TextView.setStartDrawable(drawable: Drawable?) {
    setCompoundDrawables(drawable, null)
}

fun TextView.setStartDrawableTinted(drawable: Drawable?, colorStateList: ColorStateList?) {
    setCompoundDrawables(tintDrawable(drawable, colorStateList), null)
}

/**
 * Uses the relative slots, so start and end follow the layout direction, and gives each drawable
 * its intrinsic bounds. Top, bottom and whichever side is passed null are always cleared.
 */
private fun TextView.setCompoundDrawables(start: Drawable?, end: Drawable?) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null)
}

/**
 * Null or empty text hides the view without touching its current text; otherwise the view is shown
 * and the text is set.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    if (text.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text)
    }
}

fun TextView.setEndDrawableRes(@DrawableRes drawableResId: Int) {
    setEndDrawableResWithColorRes(drawableResId, 0)
}

fun TextView.setEndDrawableResWithAttrTint(@DrawableRes drawableResId: Int, @AttrRes resTint: Int) {
    when {
        drawableResId == 0 -> setEndDrawable(null)
        resTint == 0 -> setEndDrawable(ContextCompat.getDrawable(context, drawableResId))
        else -> {
            val drawable = ContextCompat.getDrawable(context, drawableResId)
            // ColorStateList.valueOf gives one color for every state, so the resolved theme color
            // stays the same when the view is pressed or disabled.
            setEndDrawableTinted(drawable, ColorStateList.valueOf(context.resolveAttrColor(resTint)))
        }
    }
}

fun TextView.setEndDrawableResWithColorRes(@DrawableRes drawableResId: Int, @ColorRes colorId: Int) {
    when {
        drawableResId == 0 -> setEndDrawable(null)
        colorId == 0 -> setEndDrawable(ContextCompat.getDrawable(context, drawableResId))
        else -> setEndDrawableTinted(ContextCompat.getDrawable(context, drawableResId), ContextCompat.getColorStateList(context, colorId))
    }
}

fun TextView.setEndDrawable(drawable: Drawable?) {
    setCompoundDrawables(null, drawable)
}

fun TextView.setEndDrawableTinted(drawable: Drawable?, colorStateList: ColorStateList?) {
    setCompoundDrawables(null, tintDrawable(drawable, colorStateList))
}

fun TextView?.isTextEmpty(): Boolean {
    // A null receiver counts as empty, and TextUtils.isEmpty also returns true when editableText
    // is null.
    return this == null || TextUtils.isEmpty(this.editableText)
}

fun TextView.textChanges(): InitialValueObservable<TextViewTextChangeEvent> =
        TextViewTextChangeEventObservable(this)

/**
 * Метод устанавливает цвет текста.
 */
fun TextView.setTextColorRes(@ColorRes colorId: Int) = setTextColor(context.getColorCompat(colorId))

fun TextView.setTextSizePxInt(size: Int) = this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())

fun TextView.setEndDrawableWithAttrTint(
    @DrawableRes drawableId: Int,
    @AttrRes tintAttrId: Int
) = setEndDrawable(context.getTintedDrawable(drawableId, context.resolveAttrColor(tintAttrId)))
