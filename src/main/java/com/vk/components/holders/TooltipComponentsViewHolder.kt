/*
 * Shows tooltip demos anchored to five buttons, one style per button: plain text, a highlighted
 * span, a title with a long line break, and two overlay variants. Every show method first
 * dismisses the current tip. It then reads the button's visible on-screen rectangle and passes it
 * as a RectF to `show` or `showOverlay`. The returned handle is kept in the single `tipWindow`
 * field, so at most one tip made by this holder stays open at a time. The holder also listens to
 * its own attach state and dismisses the tip when the row leaves the window.
 */
package com.vk.components.holders

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import com.vk.core.tips.TipTextWindow
import com.vk.core.tips.WindowBackground
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vtosters.lite.ui.holder.RecyclerHolder

class TooltipComponentsViewHolder(viewGroup: ViewGroup) : RecyclerHolder<Unit>(R.layout.holder_components_tooltip, viewGroup), View.OnAttachStateChangeListener {

    private val startButton: View = itemView.findViewById(R.id.tooltip_start_btn)
    private val centerButton: View = itemView.findViewById(R.id.tooltip_center_btn)
    private val endButton: View = itemView.findViewById(R.id.tooltip_end_btn)
    private val overlayRectButton: View = itemView.findViewById(R.id.tooltip_overlay_rect_btn)
    private val overlaySquareButton: View = itemView.findViewById(R.id.tooltip_overlay_square_btn)

    /**
     * Holds the handle of the tip currently shown by this holder, or null when none is open; every
     * show method overwrites it after calling dismissTip.
     */
    private var tipWindow: TipTextWindow.TipHandle? = null

    init {
        dismissTip()

        startButton.setOnClickListener {
            showStartTip()
        }
        centerButton.setOnClickListener {
            showCenterTip()
        }
        endButton.setOnClickListener {
            showEndTip()
        }
        overlayRectButton.setOnClickListener {
            showOverlayRectTip()
        }
        overlaySquareButton.setOnClickListener {
            showOverlaySquareTip()
        }

        // Registers the holder itself, so onViewDetachedFromWindow can close a tip that would
        // otherwise stay on screen after the row scrolls away.
        itemView.addOnAttachStateChangeListener(this)
    }

    /**
     * Clearing the field after dismissing means a second call does nothing instead of dismissing
     * the same handle again.
     */
    private fun dismissTip() {
        tipWindow?.dismiss()
        tipWindow = null
    }

    private fun showCenterTip() {
        dismissTip()
        val rect = Rect()
        // Fills the rect with the button's visible area in screen coordinates, which serves as the
        // anchor the tip is placed against.
        centerButton.getGlobalVisibleRect(rect)
        tipWindow = TipTextWindow(
            title = "",
            description = "Длинная такая строка, вот прям очень длинная!",
            hasFooter = false,
            onClickListener = { },
            tipWindowMaxWidthPercent = 0.99f
        ).show(centerButton.context, RectF(rect))
    }

    private fun showEndTip() {
        dismissTip()
        val rect = Rect()
        endButton.getGlobalVisibleRect(rect)
        val description = SpannableString("Ответить на историю с такой же маской").apply {
            // The span runs from the word's first index to that index plus its length, so only
            // that word, at the end of the sentence, gets the background color.
            val indexOfBold = indexOf("маской")
            setSpan(
                BackgroundColorSpan(ContextCompat.getColor(itemView.context, R.color.blue_a50)),
                indexOfBold,
                indexOfBold + "маской".length,
                0
            )
        }
        // Unlike the other plain tips, this one sets the text color to white.
        tipWindow = TipTextWindow(
            title = "",
            description = description,
            hasFooter = false,
            onClickListener = { },
            textColorRes = R.color.white,
        ).show(endButton.context, RectF(rect))
    }

    private fun showOverlayRectTip() {
        dismissTip()
        val rect = Rect()
        overlayRectButton.getGlobalVisibleRect(rect)
        // Negative insets grow the rect on every side; for example, if Screen.dp(2) is 4 px, a
        // 100×40 px rect becomes 108×48 px, leaving a margin around the button in the overlay.
        rect.inset(-Screen.dp(2), -Screen.dp(2))
        tipWindow = TipTextWindow(
            title = "Title",
            description = "Description",
            hasFooter = true,
            tipWindowMaxWidthPercent = 1f,
            withOverlay = true,
            tipWindowBackground = WindowBackground.RoundedRect(Screen.dp(4)),
        ).showOverlay(overlayRectButton.context, RectF(rect))
    }

    private fun showOverlaySquareTip() {
        dismissTip()
        val rect = Rect()
        overlaySquareButton.getGlobalVisibleRect(rect)
        rect.inset(-Screen.dp(2), -Screen.dp(2))
        // The scrim color depends on the theme: dark theme uses the primary icon color, and any
        // other theme gets a transparent scrim.
        val scrimColor = if (VKThemeHelper.isDarkTheme()) {
            context.getColorCompat(R.color.vk_icon_primary)
        } else {
            Color.TRANSPARENT
        }
        // The contentView lambda supplies the body instead of text: two full-width 276dp color
        // blocks (552dp together) stacked in a vertical LinearLayout and wrapped in a ScrollView.
        tipWindow = TipTextWindow(
            title = "",
            description = "",
            hasFooter = true,
            tipWindowMaxWidthPercent = 1f,
            withOverlay = true,
            contentView = {
                val context = overlayRectButton.context
                val scrollView = ScrollView(context)
                scrollView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                val linearLayout = LinearLayout(context)
                linearLayout.orientation = LinearLayout.VERTICAL
                linearLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                val greenView = View(context)
                greenView.setBackgroundColor(Color.GREEN)
                greenView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Screen.dp(276)
                )

                val redView = View(context)
                redView.setBackgroundColor(Color.RED)
                redView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Screen.dp(276)
                )

                linearLayout.addView(greenView)
                linearLayout.addView(redView)
                scrollView.addView(linearLayout)
                scrollView
            },
            tipWindowBackground = WindowBackground.Scrim(scrimColor),
            onShowListener = { },
            onOutsideClickListener = { },
            onDismissListener = { }
        ).showOverlay(overlayRectButton.context, RectF(rect))
    }

    /**
     * The description contains an explicit newline, so the text always breaks at that point,
     * whatever the width.
     */
    private fun showStartTip() {
        dismissTip()
        val rect = Rect()
        startButton.getGlobalVisibleRect(rect)
        tipWindow = TipTextWindow(
            title = "Предпросмотре стикеров",
            description = "Удерживайте стикер, чтобы его\nполноэкранно посмотреть",
            hasFooter = false,
            onClickListener = { }
        ).show(startButton.context, RectF(rect))
    }

    /**
     * Nothing is bound, because every tip is driven by button clicks rather than model data.
     */
    override fun onBind(model: Unit?) = Unit

    override fun onViewAttachedToWindow(v: View?) { }

    /**
     * Dismisses the tip and clears the handle when the row is detached, for example when it
     * scrolls off screen or the list is torn down.
     */
    override fun onViewDetachedFromWindow(v: View?) {
        dismissTip()
    }

}
