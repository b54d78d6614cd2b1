/*
 * Provides View extension helpers. The many visibility aliases all end in show, hide or invisible.
 * Click helpers either filter fast repeat taps or use one shared timestamp. Other helpers set
 * padding and margins or run code after layout, before draw, or on inset changes. There are also
 * theme-colour, unit and toolbar helpers.
 */
package com.vk.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import kotlin.math.roundToInt

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.toVisible() = show()

fun View.toGone() = hide()

fun View.toInvisible() = invisible()

fun View.makeVisible() = show()

fun View.makeGone() = hide()

fun View.makeInvisible() = invisible()

fun View.setGone() = hide()

/**
 * False gives GONE, not INVISIBLE, so the view also gives up its layout space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

val View.visible: Boolean
    get() = visibility == View.VISIBLE

/** Fades the view in or out; [instant] skips the animation. */
fun View.animateVisibility(visible: Boolean, instant: Boolean = false) {
    // Cancelling also drops a pending fade-out's hide action, because ViewPropertyAnimator runs
    // end actions only when an animation ends normally.
    animate().cancel()
    if (instant) {
        alpha = 1f
        setVisible(visible)
        return
    }
    if (visible) {
        // Starts from transparent only when the view was hidden; an already visible view just
        // animates up to full opacity.
        if (!isVisible()) alpha = 0f
        show()
        // Clearing the end action stops a hide left over from an earlier fade-out from running at
        // the end of this fade-in.
        animate().alpha(1f).setDuration(200L).withEndAction(null).start()
    } else {
        // Restores alpha to 1 after hiding, so a later plain show() makes the view fully opaque.
        animate().alpha(0f).setDuration(200L).withEndAction { hide(); alpha = 1f }.start()
    }
}

fun View.onClick(block: (View) -> Unit) = setOnClickListener { block(it) }

fun View.setOnClick(block: (View) -> Unit) = onClick(block)

private const val SAFE_CLICK_INTERVAL = 400L

/** Like [onClick], but taps that come sooner than 400 ms after the last one are dropped. */
fun View.setOnSafeClickListener(block: (View) -> Unit) {
    // Each listener keeps its own timestamp in the closure.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Dropped taps do not move lastClick. Taps at 1000, 1200 and 1450 ms run, are dropped and
        // run: 200 is under 400, while 450 is not.
        if (now - lastClick >= SAFE_CLICK_INTERVAL) {
            lastClick = now
            block(it)
        }
    }
}

/**
 * One timestamp shared by every caller of isDoubleClick in the process.
 */
private var lastDoubleClickCheck = 0L

/** True when called again sooner than 400 ms after the previous call. */
fun isDoubleClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    val double = now - lastDoubleClickCheck < SAFE_CLICK_INTERVAL
    // Updated on every call, including calls that return true.
    lastDoubleClickCheck = now
    return double
}

fun <T : View> View.findView(id: Int): T = findViewById(id)

/** Finds the view [id] and, when [onClick] is given, sets it as the view's click listener. */
fun <T : View> View.findViewWithClick(id: Int, onClick: ((View) -> Unit)? = null): T? =
    findViewById<T>(id)?.also { view -> onClick?.let { view.onClick(it) } }

/**
 * Each side defaults to its current padding; start and end follow the layout direction.
 */
fun View.setPaddings(start: Int = paddingStart, top: Int = paddingTop, end: Int = paddingEnd, bottom: Int = paddingBottom) =
    setPaddingRelative(start, top, end, bottom)

fun View.updatePaddings(start: Int = paddingStart, top: Int = paddingTop, end: Int = paddingEnd, bottom: Int = paddingBottom) =
    setPaddings(start, top, end, bottom)

/**
 * Null sides stay as they are. Views whose params are not margin params are left unchanged.
 */
fun View.updateMargins(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    start?.let { params.marginStart = it }
    top?.let { params.topMargin = it }
    end?.let { params.marginEnd = it }
    bottom?.let { params.bottomMargin = it }
    // Reassigning the params makes the view request a new layout with the changed margins.
    layoutParams = params
}

fun View.setBackgroundRes(@DrawableRes resId: Int) = setBackgroundResource(resId)

fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    // A disabled view is drawn at 40 percent opacity.
    alpha = if (enabled) 1f else 0.4f
}

fun View.getViewRect(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // The rect is in screen coordinates, not relative to the parent.
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

fun View.screenBottom(): Int = getViewRect().bottom

fun View.getDimension(@DimenRes resId: Int): Float = resources.getDimension(resId)

fun View.runDelayed(block: () -> Unit, delayMillis: Long) {
    postDelayed(block, delayMillis)
}

/** Runs [block] once the view has been laid out, at once if it already is. */
fun View.doOnLaidOut(block: () -> Unit) {
    // A view that has been laid out but has another layout pending still waits for that pass.
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        block()
    } else {
        runOnLayout(block)
    }
}

/** Runs [block] after the next layout pass. */
fun View.runOnLayout(block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first, so block runs once.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

/** Runs [block] before the next draw. */
fun View.runOnPreDraw(block: () -> Unit) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            viewTreeObserver.removeOnPreDrawListener(this)
            block()
            // Returning true lets the draw go ahead.
            return true
        }
    })
}

fun View.doOnLayoutChanged(block: (View) -> Unit) {
    addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> block(view) }
}

/** Hands [block] the system window insets each time they are applied. */
fun View.doOnInsetsApplied(block: (Rect) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        block(Rect(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom))
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Requests an insets pass, so block also runs for the current insets.
    ViewCompat.requestApplyInsets(this)
}

/** Calls [block] on the back key and consumes it. */
fun View.setOnBackListener(block: () -> Unit) {
    // Key events reach the listener only while the view holds focus, so it has to be able to take
    // focus in touch mode.
    isFocusableInTouchMode = true
    setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) block()
        // Both the down and up events of the back key are consumed, but block runs only on up, so
        // once per press.
        keyCode == KeyEvent.KEYCODE_BACK
    }
}

fun TextView.setTextColorAttr(@AttrRes attr: Int) = setTextColor(VKThemeHelper.resolveColor(attr))

fun ImageView.setTintAttr(@AttrRes attr: Int) = setColorFilter(VKThemeHelper.resolveColor(attr))

fun Context.statusBarHeight(): Int = Screen.statusBarHeight()

/**
 * Rounds to the nearest pixel; 10 dp at density 2.75 is 27.5, which gives 28.
 */
fun Resources.dpToPx(dp: Float): Int = (dp * displayMetrics.density).roundToInt()

fun Fragment.isParentHidden(): Boolean = parentFragment?.isHidden == true

/** Shows the back arrow on the toolbar and calls [onBack] on it. */
fun Toolbar.setupNavigation(fragment: Fragment, onBack: () -> Unit) {
    // When the fragment's activity is the task root, no back arrow is added.
    if (fragment.activity?.isTaskRoot == true) return
    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { onBack() }
}
