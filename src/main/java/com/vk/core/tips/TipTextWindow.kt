/*
 * Shows a tooltip bubble inside a full-screen, focusable PopupWindow whose root view places the
 * bubble next to an anchor rectangle given in screen coordinates. showIn builds a TipRootView,
 * which builds the bubble through createBubble and text. The popup is handed to the root only
 * after construction, so the root's click and touch handlers can dismiss it. The root measures the
 * bubble against a share of the screen width and lays it out below the anchor, or above when it
 * does not fit. With an overlay, the root also paints a dim that has a hole over the anchor. Every
 * dismissal path ends in onDismissListener.
 */
package com.vk.core.tips

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.vk.core.R
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import kotlin.math.min

/**
 * A tooltip bubble shown beside an anchor rectangle (in screen coordinates), below it when there
 * is room and above it otherwise; with an overlay the rest of the screen is dimmed.
 */
class TipTextWindow(
    private val title: CharSequence,
    private val description: CharSequence,
    private val hasFooter: Boolean,
    private val onClickListener: (() -> Unit)? = null,
    private val tipWindowMaxWidthPercent: Float = 0.75f,
    @ColorRes private val textColorRes: Int = R.color.white,
    private val withOverlay: Boolean = false,
    private val tipWindowBackground: WindowBackground? = null,
    private val contentView: (() -> View)? = null,
    private val onShowListener: (() -> Unit)? = null,
    private val onOutsideClickListener: (() -> Unit)? = null,
    private val onDismissListener: (() -> Unit)? = null
) {

    /** Closes the tip that [show] or [showOverlay] opened. */
    class TipHandle internal constructor(private val popup: PopupWindow) {
        fun dismiss() = popup.dismiss()

        fun isShowing() = popup.isShowing
    }

    fun show(context: Context, anchor: RectF): TipHandle = showIn(context, anchor, withOverlay)

    fun showOverlay(context: Context, anchor: RectF): TipHandle = showIn(context, anchor, true)

    /**
     * The popup fills the window in both directions and is focusable, so touches outside the
     * bubble reach the root view instead of the activity underneath.
     */
    private fun showIn(context: Context, anchor: RectF, overlay: Boolean): TipHandle {
        val root = TipRootView(context, anchor, overlay)
        val popup = PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        // A transparent background keeps the screen under the popup visible wherever the overlay
        // paints nothing.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With clipping off the popup may extend past the screen bounds; onLayout and onDraw
        // subtract the root's own screen location, so the anchor maths holds either way.
        popup.isClippingEnabled = false
        popup.setOnDismissListener { onDismissListener?.invoke() }
        // The root's listeners read popup when they fire, so it must be set before the first touch
        // or they would find null and not dismiss.
        root.popup = popup
        // showAtLocation needs a window token, taken from the activity's decor view; a context
        // that wraps no activity throws here.
        val parent = context.toActivity()?.window?.decorView ?: throw IllegalStateException("A tip needs an activity")
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        onShowListener?.invoke()
        return TipHandle(popup)
    }

    /**
     * Builds the bubble in this order: an optional bold title, then either the custom view or the
     * description, then an optional OK footer. The footer gets the id tip_footer so TipRootView
     * can find it.
     */
    private fun createBubble(context: Context): View {
        val textColor = ContextCompat.getColor(context, textColorRes)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(Screen.dp(12), Screen.dp(10), Screen.dp(12), Screen.dp(10))
            background = GradientDrawable().apply {
                cornerRadius = Screen.dp(8).toFloat()
                setColor(ContextCompat.getColor(context, R.color.gray_800))
            }
            if (title.isNotEmpty()) addView(text(context, title, textColor, bold = true))
            val custom = contentView?.invoke()
            // A custom content view replaces the description; when contentView is set, the
            // description is not shown even if it is non-empty.
            if (custom != null) addView(custom) else if (description.isNotEmpty()) addView(text(context, description, textColor, bold = false))
            if (hasFooter) {
                addView(text(context, context.getString(android.R.string.ok), ContextCompat.getColor(context, R.color.sky_300), bold = true).apply {
                    id = R.id.tip_footer
                    gravity = Gravity.END
                    setPadding(0, Screen.dp(8), 0, 0)
                })
            }
        }
    }

    private fun text(context: Context, value: CharSequence, color: Int, bold: Boolean) = TextView(context).apply {
        text = value
        setTextColor(color)
        textSize = 14f
        if (bold) paint.isFakeBoldText = true
    }

    /**
     * Root of the popup, filling it. It dismisses the popup on a bubble click, on a footer click,
     * or on any touch that reaches it outside the bubble.
     */
    @SuppressLint("ViewConstructor", "ClickableViewAccessibility")
    private inner class TipRootView(context: Context, private val anchor: RectF, private val overlay: Boolean) : FrameLayout(context) {
        var popup: PopupWindow? = null
        private val bubble = createBubble(context)
        private val scrimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = (tipWindowBackground as? WindowBackground.Scrim)?.color ?: DIM_COLOR
        }
        private val cutOut = Path()

        init {
            // Without an overlay, onDraw has nothing to paint, so drawing is switched off.
            setWillNotDraw(!overlay)
            addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            bubble.setOnClickListener {
                onClickListener?.invoke()
                popup?.dismiss()
            }
            // The footer's own listener takes its clicks, so a footer click dismisses without
            // running onClickListener.
            bubble.findViewById<View>(R.id.tip_footer)?.setOnClickListener { popup?.dismiss() }
            // Only touches the bubble does not consume reach here. Each ACTION_DOWN reports an
            // outside click and dismisses. Returning true consumes every event, so nothing reaches
            // the screen behind.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onOutsideClickListener?.invoke()
                    popup?.dismiss()
                }
                true
            }
        }

        /**
         * Caps the bubble's width at the given share of the width, less MARGIN on each side; its
         * height is unbounded. Example: width 1080, share 0.75, MARGIN 24 px gives 810 − 48 = 762
         * px. The min caps shares above 1 at the full width, and a negative result is clamped to
         * 0.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val maxWidth = min((width * tipWindowMaxWidthPercent).toInt(), width) - 2 * MARGIN
            bubble.measure(
                MeasureSpec.makeMeasureSpec(maxWidth.coerceAtLeast(0), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec))
        }

        /**
         * Centres the bubble on the anchor, clamped to keep MARGIN from both edges; if the bubble
         * is too wide, the left margin wins. It goes MARGIN below the anchor when it fits, else
         * MARGIN above. Example: anchor bottom 600, root at y 0, MARGIN 24, bubble 200 high,
         * height 2000: below is 624, and 824 ≤ 2000, so y is 624.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            val location = IntArray(2).also(::getLocationOnScreen)
            val w = bubble.measuredWidth
            val h = bubble.measuredHeight
            val x = (anchor.centerX() - location[0] - w / 2f).toInt().coerceIn(MARGIN, (width - w - MARGIN).coerceAtLeast(MARGIN))
            val below = anchor.bottom - location[1] + MARGIN
            val y = if (below + h <= height) below.toInt() else (anchor.top - location[1] - MARGIN - h).toInt()
            bubble.layout(x, y, x + w, y + h)
        }

        /**
         * Fills the whole view. The anchor, added as a second contour under EVEN_ODD, becomes a
         * hole with corners rounded by a RoundedRect radius, or square when no background is set.
         * A Scrim background adds no hole and paints the scrim over the whole view in its own
         * colour.
         */
        override fun onDraw(canvas: Canvas) {
            if (!overlay) return
            val location = IntArray(2).also(::getLocationOnScreen)
            val hole = RectF(anchor).apply { offset(-location[0].toFloat(), -location[1].toFloat()) }
            val radius = ((tipWindowBackground as? WindowBackground.RoundedRect)?.radius ?: 0).toFloat()
            // The path is reused across draws, so it is cleared before the contours are added
            // again.
            cutOut.reset()
            cutOut.fillType = Path.FillType.EVEN_ODD
            cutOut.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            if (tipWindowBackground !is WindowBackground.Scrim) cutOut.addRoundRect(hole, radius, radius, Path.Direction.CW)
            canvas.drawPath(cutOut, scrimPaint)
        }
    }

    /**
     * MARGIN serves both as the inset from the edges and as the gap between the anchor and the
     * bubble. The colour literal exceeds Int's range, so it is a Long that toInt narrows, keeping
     * its bits.
     */
    private companion object {
        val MARGIN = Screen.dp(8)
        const val DIM_COLOR = 0x99000000.toInt()
    }
}
