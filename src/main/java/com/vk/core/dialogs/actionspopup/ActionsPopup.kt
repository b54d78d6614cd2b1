/*
 * Shows a list of actions in a popup window, either placed next to an anchor view or laid across
 * the width at the anchor's bottom edge. Builder collects text items or takes a ready RecyclerView
 * adapter, and build() wraps any items in a ModalAdapter whose click handler runs the item's
 * action and then dismisses the popup. Each show call inflates and measures the content, computes
 * screen offsets that keep the list on screen and above the keyboard, and opens a
 * PopupWindowImplementation. The popupWindow field holds the open window and is cleared by its
 * dismiss listener, so isShowing and dismiss both depend on it.
 */
package com.vk.core.dialogs.actionspopup

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.ui.res.R
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.extensions.isGone
import com.vk.core.extensions.screenRect
import com.vk.core.extensions.setEndMargin
import com.vk.core.extensions.setStartMargin
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.vc.KeyboardController
import com.vk.extensions.makeGone
import com.vk.extensions.makeInvisible
import com.vk.extensions.makeVisible
import com.vk.extensions.setPaddings
import com.vk.extensions.setTextColorAttr
import com.vk.extensions.statusBarHeight
import kotlin.math.min

/**
 * Instances come only from Builder; every show inflates a new content view, so listView and
 * backgroundView refer to the latest inflation.
 */
@UiThread
class ActionsPopup private constructor(
    private val context: Context,
    private val anchorView: View,
    private val anchorMode: Boolean,
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?,
    private val maxWidthLimit: Int?
) {

    /**
     * Invoked from the window's dismiss listener before popupWindow is cleared, so isShowing()
     * still returns true inside this callback.
     */
    var onDismiss: (() -> Unit)? = null
    private var onShow: (() -> Unit)? = null
    /**
     * Set right after showAtLocation and reset to null by the dismiss listener; a non-null value
     * is what marks the popup as showing.
     */
    private var popupWindow: PopupWindowImplementation? = null

    /**
     * Assigned in createContentView, which runs before showAt and the data observer read these
     * views.
     */
    private lateinit var listView: View
    private lateinit var backgroundView: View

    /**
     * Measures and lays out the list through layoutContent before any window exists, so showAt can
     * read the list's measured size when it computes the position.
     */
    private fun createContentView(context: Context, offset: Int): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_dialog_actions, null)

        val actionsView = contentView.findViewById<View>(R.id.actions) as RecyclerView
        actionsView.background = if (anchorMode) VkUiDrawableHelper.anchoredPopupBackground() else VkUiDrawableHelper.bottomPopupBackground()
        actionsView.setHasFixedSize(true)
        actionsView.layoutManager = LinearLayoutManager(context)
        actionsView.layoutAnimation = null
        actionsView.itemAnimator = null
        // May be null when the Builder got neither items nor an adapter; the list then shows no
        // rows.
        actionsView.adapter = adapter

        layoutContent(actionsView, offset)
        listView = actionsView

        val actionsBgView = contentView.findViewById<View>(R.id.actionsBackground)
        // Only the drawable is cleared in anchor mode; the click listener below still dismisses on
        // a tap that reaches this view.
        if (anchorMode) {
            actionsBgView.background = null
        }
        actionsBgView.setOnClickListener { dismiss() }
        backgroundView = actionsBgView

        return contentView
    }

    /**
     * offset is added to the anchor's top and taken off the available height in anchor mode; in
     * bottom mode neither offset nor anchored affects placement. A second call while showing
     * returns at once.
     */
    private fun showAt(offset: Int, anchored: Boolean): ActionsPopup {
        if (isShowing()) return this

        onShow?.invoke()

        val content = createContentView(context, offset)
        val popup = PopupWindowImplementation(
            content,
            anchorView,
            backgroundView,
            listView,
            anchorMode
        )
        // With clipping off the window sits exactly at the computed offsets, which is why the code
        // below keeps them inside the screen itself.
        popup.isClippingEnabled = false
        popup.setOnDismissListener {
            onDismiss?.invoke()
            popupWindow = null
        }

        val xOffset: Int
        val yOffset: Int
        if (anchorMode) {
            val v = anchorView
            val d = v.rootView

            // vl is the anchor's rectangle on screen; ww and hh are the list size measured earlier
            // in layoutContent.
            val vl = anchorView.screenRect()
            val w = anchorView.measuredWidth
            val ww = listView.measuredWidth
            val hh = listView.measuredHeight

            val maxWidth = Screen.screenWidth()
            // Serves as the bottom limit for the list: the full screen height on tablets,
            // otherwise the on-screen height of the anchor's root view.
            val navigationBarHeight = if (Screen.isTablet(context)) Screen.screenHeight() else d.screenRect().height()

            // anchored centres the list over the anchor; otherwise the list's padded edge lines up
            // with the anchor edge nearer the screen side. Example: anchor right 1000, ww 400,
            // horizontalMargin 48 gives x = 648, so the visible right edge 648 + 400 - 48 lands at
            // 1000.
            val x = if (anchored) {
                if (ww > w) {
                    vl.left - (ww - w) / 2
                } else {
                    vl.left + (w - ww) / 2
                }
            } else {
                if (vl.exactCenterX() > Screen.screenWidth() / 2) {
                    vl.right - ww + horizontalMargin
                } else {
                    vl.left - horizontalMargin
                }
            }

            // Keeps the list inside the horizontal screen bounds
            val left = listView.paddingLeft + x
            // Right edge of the list content, without its right padding.
            val right = ww + x - listView.paddingRight

            // Shifts right by the overflow when the list's padded left edge falls off screen.
            // Example: x = -10, paddingLeft 16, padding 4: left = 6, 6 - 4 >= 0, so x is kept.
            val x2 = if (left - padding < 0) {
                x - (left - padding)
            } else {
                x
            }
            // Shifts left by the overflow. Example: maxWidth 1080, right 1090, padding 12: x3 = x2
            // - 22.
            val x3 = if (right + padding >= maxWidth) {
                x2 - (right + padding - maxWidth)
            } else {
                x2
            }

            // Lifts the list above the keyboard or the bottom edge
            val y = vl.top + offset - horizontalMargin
            val yy = y + hh
            val keyboardVisible = KeyboardController.isKeyboardVisible()
            // Lowest visible y while the keyboard is open.
            val navigationBarVisibleH = navigationBarHeight - KeyboardController.keyboardHeight()
            // Raises the list by its overflow plus one horizontalMargin. Example: limit 2000, yy
            // 2100, margin 48: the list moves up 148.
            val deltaNavigationBarH = if (keyboardVisible) {
                if (yy > navigationBarVisibleH) {
                    yy - navigationBarVisibleH - horizontalMargin
                } else {
                    0
                }
            } else if (yy > navigationBarHeight) {
                yy - navigationBarHeight - horizontalMargin
            } else {
                0
            }

            yOffset = y - deltaNavigationBarH
            xOffset = x3

        } else {
            // Bottom mode: the width and centring come from the layout params set in
            // layoutContent; the top sits at the anchor's bottom edge on screen.
            xOffset = 0
            yOffset = anchorView.screenRect().bottom
        }

        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset)
        popupWindow = popup

        // Each show registers an observer. Only onChanged is overridden, so only whole-set
        // notifications re-measure; the post waits for the list's next pass, and update does
        // nothing once popupWindow has been cleared.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (!anchorMode) return
                listView.post {
                    measureContent(listView, anchorView.rootView, offset)
                    popupWindow?.update(listView.measuredWidth, listView.measuredHeight)
                }
            }
        })

        return this
    }

    /**
     * Pads the list by the margins. Anchor mode measures and lays it out at its own size so showAt
     * can read it; bottom mode instead gets width min(root width, 480dp), for example 960 with a
     * 1200 px root at 2x density, centred and wrapping its height.
     */
    private fun layoutContent(contentView: View, offset: Int) {
        val anchorViewRoot = anchorView.rootView

        contentView.setPaddings(horizontalMargin, topMargin, horizontalMargin, bottomMargin)
        if (anchorMode) {
            measureContent(contentView, anchorViewRoot, offset)
            contentView.layout(
                0,
                0,
                contentView.measuredWidth,
                contentView.measuredHeight
            )
        } else {
            contentView.layoutParams = FrameLayout.LayoutParams(
                if (anchorViewRoot.width < maxWidth) anchorViewRoot.width else maxWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL
            )
        }
    }

    /**
     * Both specs are AT_MOST caps. Example: root height 2000, offset 100, status bar 60,
     * navigation bar 90, margin 48 give maxHeight 2000 - 100 - 60 - 90 + 96 = 1846. A null
     * maxWidthLimit leaves only the root width as the width limit.
     */
    private fun measureContent(contentView: View, anchorRootView: View, offset: Int) {
        val availableHeight = anchorRootView.height
        val availableWidth = anchorRootView.width

        val statusBarHeight = contentView.context?.statusBarHeight() ?: 0
        val navBarHeight = Screen.navigationBarHeight()
        val margin = if (anchorMode) Screen.dp(16) else Screen.dp(8)

        val maxWidth = min(availableWidth, maxWidthLimit ?: Int.MAX_VALUE)
        val maxHeight = availableHeight - offset - statusBarHeight - navBarHeight + margin * 2

        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidth - padding * 2, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        )
    }

    fun show(anchored: Boolean): ActionsPopup {
        showAt(0, anchored)
        return this
    }

    fun showAtBottom(anchored: Boolean): ActionsPopup {
        showAt(anchorView.height, anchored)
        return this
    }

    /**
     * Same as show(false).
     */
    fun showDefault(): ActionsPopup {
        showAt(0, false)
        return this
    }

    /**
     * The dismiss listener clears popupWindow, so a repeated call returns early.
     */
    fun dismiss() {
        if (!isShowing()) return

        popupWindow?.dismiss()
    }

    /**
     * Reflects the stored window reference, not the window's own state.
     */
    fun isShowing(): Boolean {
        return popupWindow != null
    }

    private class ActionItem(
        val text: String,
        val icon: Drawable?,
        val checked: Boolean,
        val onClick: () -> Unit
    )

    /**
     * colorResId tints the check mark in checked rows only while no custom icon is set through
     * setIcon.
     */
    class Builder(
        private val anchorView: View,
        private val anchorMode: Boolean,
        @ColorRes private val colorResId: Int = VKThemeHelper.resolveColorRes(R.attr.accent)
    ) {

        private val items = mutableListOf<ActionItem>()
        /**
         * Optional override; build() falls back to the anchor view's context.
         */
        private var context: Context? = null
        /**
         * Used only when no items were added.
         */
        private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
        private var maxWidth: Int? = null
        /**
         * Replaces the check-mark image in every row.
         */
        private var icon: Drawable? = null
        /**
         * Applied with SRC_IN to every row's action icon; null leaves icons untinted.
         */
        private var tintColor: Int? = null

        /**
         * Resolves the colour at call time; 0 clears the tint.
         */
        fun setTintAttr(@AttrRes colorAttrId: Int) {
            tintColor = if (colorAttrId != 0) VKThemeHelper.resolveColor(colorAttrId) else null
        }

        fun addItem(@StringRes text: Int, icon: Drawable?, onClick: () -> Unit): Builder {
            return addItem(text, icon, checked = false, onClick = onClick)
        }

        fun addItem(@StringRes text: Int, onClick: () -> Unit): Builder {
            return addItem(text, null, checked = false, onClick = onClick)
        }

        /**
         * The string is resolved with the anchor view's context at call time, not with a context
         * given to setContext.
         */
        fun addItem(@StringRes text: Int, icon: Drawable?, checked: Boolean, onClick: () -> Unit): Builder {
            val textStr = anchorView.context.getString(text)
            addItem(textStr, icon, checked, onClick)
            return this
        }

        fun addItem(text: String, icon: Drawable? = null, onClick: () -> Unit): Builder {
            return addItem(text, icon, checked = false, onClick = onClick)
        }

        /**
         * Every addItem overload ends here; items keep the order they were added in.
         */
        fun addItem(text: String, icon: Drawable?, checked: Boolean, onClick: () -> Unit): Builder {
            items.add(ActionItem(text, icon, checked, onClick))
            return this
        }

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setIcon(icon: Drawable): Builder {
            this.icon = icon
            return this
        }

        /**
         * null removes the limit; a negative width throws IllegalArgumentException.
         */
        fun setMaxWidth(@Px width: Int?): Builder {
            if (width != null && width < 0) throw IllegalArgumentException("Illegal maxWidth value: $width")

            this.maxWidth = width
            return this
        }

        /**
         * build() ignores the stored adapter if any item was added.
         */
        fun <Item : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<Item>): Builder {
            this.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
            return this
        }

        fun <Item> setAdapter(adapter: ModalAdapter<Item>): Builder {
            this.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
            return this
        }

        /**
         * Counts only added items, not a supplied adapter.
         */
        val isEmpty: Boolean
            get() {
                return items.isEmpty()
            }

        fun build(): ActionsPopup {
            // Declared before the adapter so the click listener can capture it; it is assigned
            // below, before any row can be clicked.
            var actionsPopup: ActionsPopup? = null

            val adapter = if (items.isNotEmpty()) ModalAdapter.Builder<ActionItem>().apply {
                setLayout(R.layout.actions_popup_item, LayoutInflater.from(VKThemeHelper.themedContext()))
                setBinder(object : ModalItemBinder<ActionItem>() {

                    // Row setup depends on the whole item list: the check column is hidden when no
                    // item is checked, and the action icon plus a start margin for the text are
                    // used when any item has an icon.
                    override fun createViewReferrer(view: View): ViewReferrer {
                        val holder = ViewReferrer()

                        val text = view.findViewById<TextView>(R.id.action_text)
                        text.setTextColorAttr(R.attr.text_primary)
                        holder.add(text)

                        val checkedIcon = view.findViewById<ImageView>(R.id.action_check_icon)
                        // This icon is the Builder's setIcon drawable; the local icon declared
                        // below does not exist yet at this point.
                        if (icon != null) {
                            checkedIcon.setImageDrawable(icon)
                        }
                        holder.add(checkedIcon)
                        if (!items.any { it.checked }) {
                            checkedIcon.makeGone()
                        }

                        val icon = view.findViewById<View>(R.id.action_icon)
                        if (items.any { it.icon != null }) {
                            icon.makeVisible()
                            text.setStartMargin(iconSize)
                            if (checkedIcon.isGone()) {
                                // Without a check column, the end margin keeps the text clear of
                                // the row's end.
                                text.setEndMargin(minItemHeight)
                            }
                        }
                        holder.add(icon)

                        return holder
                    }

                    override fun bind(holder: ViewReferrer, item: ActionItem, position: Int) {
                        (holder.find<TextView>(R.id.action_text)).text = item.text

                        val checkedIcon = holder.find<ImageView>(R.id.action_check_icon)
                        if (item.checked) {
                            if (icon == null) {
                                checkedIcon.setColorFilter(checkedIcon.context.getColorCompat(colorResId))
                            }
                            checkedIcon.makeVisible()
                        } else {
                            // A column hidden for the whole list stays gone; otherwise unchecked
                            // rows go invisible so the text stays aligned with checked rows.
                            if (!checkedIcon.isGone()) {
                                checkedIcon.makeInvisible()
                            }
                        }

                        val actionIcon = holder.find<ImageView>(R.id.action_icon)
                        // A null item icon clears the image left by a recycled row.
                        actionIcon.setImageDrawable(item.icon)
                        if (tintColor != null) {
                            actionIcon.setColorFilter(tintColor!!, PorterDuff.Mode.SRC_IN)
                        }
                    }
                })
                setClickListener(object : ModalAdapter.OnItemClickListener<ActionItem> {
                    override fun onItemClick(view: View, item: ActionItem, position: Int) {
                        // The action runs before the popup closes, so it still sees isShowing() as
                        // true.
                        item.onClick()
                        actionsPopup?.dismiss()
                    }
                })
                setItems(items)
            }.build() as RecyclerView.Adapter<RecyclerView.ViewHolder> else adapter

            // Each build() makes a new adapter and popup from the current items.
            val context = context ?: anchorView.context
            actionsPopup = ActionsPopup(context, anchorView, anchorMode, adapter, maxWidth)
            return actionsPopup
        }

        fun buildAndShow(anchored: Boolean): ActionsPopup {
            val popup = build()
            // Shows below the anchor through showAtBottom.
            popup.showAtBottom(anchored)
            return popup
        }

        fun buildAndShowDefault(): ActionsPopup {
            val popup = build()
            popup.showDefault()
            return popup
        }
    }

    /**
     * Pixel sizes are computed once through Screen.dp; horizontalMargin is both the list's side
     * padding and the positioning offset that cancels it, and padding is the gap kept from the
     * screen edges.
     */
    private companion object {

        private val maxWidth = Screen.dp(480f)
        private val horizontalMargin = Screen.dp(16)
        private val topMargin = Screen.dp(24)
        private val bottomMargin = Screen.dp(40)
        private val padding = Screen.dp(4)
        private val iconSize = Screen.dp(20)
        private val minItemHeight = Screen.dp(44)
    }
}
