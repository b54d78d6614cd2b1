/*
 * Reads display metrics and configuration from the app context's resources, or from the system
 * resources when no app context is set. The dp helpers and size getters read the metrics again on
 * each call, so they follow configuration changes. The bar heights are looked up by name among the
 * platform's "android" dimens.
 */
package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Screen metrics of the app's display: dp conversion, sizes, bars and the tablet check.
 */
object Screen {

    /**
     * A getter rather than a stored value, so each call sees the current density and size.
     */
    private val metrics: DisplayMetrics
        get() = (AppContextHolder.context?.resources ?: Resources.getSystem()).displayMetrics

    @JvmStatic
    fun density(): Float = metrics.density

    /**
     * Rounds to the nearest pixel: at density 2.625, dp(16) is 42.0 and gives 42, and dp(3) is
     * 7.875 and gives 8.
     */
    @JvmStatic
    fun dp(value: Int): Int = (value * density()).roundToInt()

    @JvmStatic
    fun dp(value: Float): Int = (value * density()).roundToInt()

    @JvmStatic
    fun dpToPx(value: Int): Int = dp(value)

    @JvmStatic
    fun width(): Int = metrics.widthPixels

    @JvmStatic
    fun height(): Int = metrics.heightPixels

    @JvmStatic
    fun screenWidth(): Int = width()

    @JvmStatic
    fun screenHeight(): Int = height()

    @JvmStatic
    fun isTablet(): Boolean = isTablet(AppContextHolder.context)

    /**
     * A smallest width of 600 dp or more counts as a tablet, whatever the orientation. A null
     * context uses the system configuration.
     */
    @JvmStatic
    fun isTablet(context: Context?): Boolean =
        (context?.resources ?: Resources.getSystem()).configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isFullscreen(activity: Activity?): Boolean {
        // With no activity, window or attributes the answer is false.
        val flags = activity?.window?.attributes?.flags ?: return false
        return flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
    }

    @JvmStatic
    fun statusBarHeight(): Int = systemDimen("status_bar_height")

    /**
     * Uses the given activity's resources when there is one, otherwise falls back as systemDimen
     * does.
     */
    @JvmStatic
    @JvmOverloads
    fun navigationBarHeight(activity: Activity? = null): Int =
        systemDimen("navigation_bar_height", activity?.resources)

    /**
     * Returns 0 when the platform has no dimen of that name, since getIdentifier then gives 0.
     */
    private fun systemDimen(name: String, resources: Resources? = null): Int {
        val res = resources ?: AppContextHolder.context?.resources ?: Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
