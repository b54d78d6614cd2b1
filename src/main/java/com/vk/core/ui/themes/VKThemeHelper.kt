/*
 * Keeps the app-wide current theme and a lazily built themed context over the application context,
 * and resolves attributes through that context. setTheme swaps the theme, then drops the cached
 * context so the next lookup rebuilds it with the new style, then notifies the callbacks. Until
 * setTheme is first called, lookups use the light theme. AppContextHolder.context must be set
 * before the first lookup.
 */
package com.vk.core.ui.themes

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.util.AppContextHolder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the current theme and resolves theme attributes (colours, dimensions, drawables) against it.
 */
object VKThemeHelper {

    /** Told when the theme changes. */
    interface ThemeCallback {
        fun onThemeChanged(theme: VKTheme)
    }

    /**
     * Copy-on-write, so a callback may add or remove observers while setTheme is iterating.
     */
    private val callbacks = CopyOnWriteArrayList<ThemeCallback>()
    /**
     * Stays null until setTheme is called; currentTheme then falls back to the light theme.
     */
    private var theme: VKTheme? = null
    private var themedContext: Context? = null

    @JvmStatic
    fun isThemeInitialized(): Boolean = theme != null

    @JvmStatic
    fun currentTheme(): VKTheme = theme ?: VKTheme.VKAPP_LIGHT

    @JvmStatic
    fun currentThemeResId(): Int = currentTheme().themeResId

    @JvmStatic
    fun themeResId(): Int = currentThemeResId()

    @JvmStatic
    fun isDarkTheme(): Boolean = !currentTheme().isLight()

    /**
     * The wrapper is cached until setTheme clears it.
     */
    @JvmStatic
    fun themedContext(): Context = themedContext
        ?: ContextThemeWrapper(AppContextHolder.context, currentThemeResId()).also { themedContext = it }

    /** Switches the app to [newTheme] and tells the observers. */
    @JvmStatic
    fun setTheme(newTheme: VKTheme) {
        theme = newTheme
        // Cleared before notifying, so observers that resolve attributes get values from the new
        // theme.
        themedContext = null
        callbacks.forEach { it.onThemeChanged(newTheme) }
    }

    @JvmStatic
    fun applyTheme(activity: Activity) = activity.setTheme(currentThemeResId())

    @JvmStatic
    fun addThemeCallbackObserver(callback: ThemeCallback) {
        // Registering the same callback twice keeps a single entry.
        callbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun removeThemeCallbackObserver(callback: ThemeCallback) {
        callbacks.remove(callback)
    }

    @JvmStatic
    @ColorInt
    fun resolveColor(@AttrRes attr: Int): Int = resolve(attr).data

    /** The resource id that [attr] points at in the current theme. */
    @JvmStatic
    fun resolveColorRes(@AttrRes attr: Int): Int = resolve(attr).resourceId

    /**
     * Converts the attribute's packed dimension data to whole pixels with the themed context's
     * display metrics.
     */
    @JvmStatic
    fun dimenAttr(@AttrRes attr: Int): Int =
        TypedValue.complexToDimensionPixelSize(resolve(attr).data, themedContext().resources.displayMetrics)

    @JvmStatic
    fun getRecoloredDrawable(@DrawableRes drawableId: Int, @AttrRes colorAttr: Int): Drawable =
        RecoloredDrawable(ContextCompat.getDrawable(themedContext(), drawableId), resolveColor(colorAttr))

    /**
     * mutate() keeps the filter off other users of the same drawable; SRC_IN paints the drawable's
     * shape entirely in color.
     */
    @JvmStatic
    fun tintedDrawable(@DrawableRes drawableId: Int, @ColorInt color: Int): Drawable? =
        ContextCompat.getDrawable(themedContext(), drawableId)?.mutate()?.apply {
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

    @JvmStatic
    fun setBackgroundAttr(view: View, @AttrRes attr: Int) {
        val value = resolve(attr)
        // Colour literals in the theme are applied directly; any other value is used as a resource
        // reference, such as a drawable.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(value.data)
        } else {
            view.setBackgroundResource(value.resourceId)
        }
    }

    /**
     * The true argument follows references, so an attribute that points at a colour resource
     * yields its final value.
     */
    private fun resolve(@AttrRes attr: Int): TypedValue {
        val value = TypedValue()
        themedContext().theme.resolveAttribute(attr, value, true)
        return value
    }
}
