/*
 * Context helpers for finding the hosting activity, reading colours, drawables and dimensions, and
 * resolving theme attributes. resolveAttrColor falls back to the app's theme from VKThemeHelper,
 * while drawableFromAttr uses this context's theme alone. A ThreadLocal delegate is included.
 */
package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.vk.core.ui.themes.VKThemeHelper
import kotlin.reflect.KProperty

/** The activity this context is or wraps, if any. */
fun Context.toActivity(): Activity? {
    // Unwraps ContextWrapper layers until an Activity appears. A context that wraps no activity,
    // such as the application context, yields null.
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

@ColorInt
fun Context.getColorCompat(@ColorRes colorId: Int): Int = ContextCompat.getColor(this, colorId)

fun Context.getDrawableCompat(@DrawableRes drawableId: Int): Drawable? = ContextCompat.getDrawable(this, drawableId)

fun Context.getDimenPixelSize(@DimenRes dimenId: Int): Int = resources.getDimensionPixelSize(dimenId)

fun Context.getTintedDrawable(@DrawableRes drawableId: Int, @ColorInt color: Int): Drawable? =
    getDrawableCompat(drawableId)?.let { drawable ->
        DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }
    }

@ColorInt
fun Context.resolveAttrColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // If this context's theme lacks the attribute, the app's current theme is tried instead.
    return if (theme.resolveAttribute(attr, value, true)) value.data else VKThemeHelper.resolveColor(attr)
}

fun Context.drawableFromAttr(@AttrRes attr: Int): Drawable? {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A resourceId of 0 means the attribute is missing or holds an inline value, such as a colour
    // literal, so null is returned.
    return if (value.resourceId != 0) getDrawableCompat(value.resourceId) else null
}

fun Context.showErrorToast() = ToastUtils.showToast(com.vk.core.R.string.error)

/** This context with the app's current theme applied. */
val Context.themed: Context
    get() = ContextThemeWrapper(this, VKThemeHelper.currentThemeResId())

fun <T> threadLocal(initial: () -> T): ThreadLocal<T> = ThreadLocal.withInitial(initial)

/**
 * Lets a ThreadLocal serve as a delegated property. If initial returns null, the !! throws on
 * read.
 */
operator fun <T> ThreadLocal<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()!!
