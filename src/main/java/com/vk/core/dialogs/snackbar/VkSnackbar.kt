/*
 * Shows a floating message bar at the bottom of an Activity window, holding either a custom view
 * or a message with an optional action button, icon and avatar. The Builder collects options and
 * resolves the background color. enqueueTimed or attachTo then registers managersCallback with
 * VkSnackbarManager, whose show and dismiss calls lead into internalShow and internalHide.
 * internalShow inflates the view, adds it to the window and starts the in animation. internalHide
 * plays the out animation before removeFromWindow clears the shared snackbarView, windowRef and
 * anchor watcher. A swipe or a hidden or detached anchor view also leaves the screen this way.
 */
package com.vk.core.dialogs.snackbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.vk.uikit.R

import com.vk.core.ui.FloatingViewGesturesHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.toActivity
import com.vk.extensions.hide
import com.vk.extensions.invisible
import com.vk.extensions.isVisible
import com.vk.extensions.onClick
import com.vk.extensions.show
import com.vk.imageloader.view.VKCircleImageView

import java.lang.ref.WeakReference

/**
 * All options are fixed at build time. elevated is the Builder's modal flag and decides the
 * outline, the border and the text colors; elevation is applied in every case.
 */
class VkSnackbar private constructor(
    private val context: Context,
    private val elevated: Boolean,
    private val bottomOffset: Int,
    private val icon: Drawable?,
    private val avatarUrl: String?,
    private val message: CharSequence?,
    private val actionText: CharSequence?,
    private val actionListener: ((VkSnackbar) -> Unit)?,
    private val duration: Long,
    private val customView: View?,
    private val anchorView: View?,
    private val backgroundColor: Int,
    private val onTapCallback: (() -> Unit)?
) {

    /**
     * The inflated root while it is attached. It is null before internalShow and after
     * removeFromWindow.
     */
    private var snackbarView: View? = null
    /**
     * Held weakly so the snackbar does not keep a Window alive. If it is null or cleared,
     * attachToWindow falls back to the window of the Activity reached from context.
     */
    private var windowRef: WeakReference<Window>? = null
    /**
     * Set only between internalShow and the end of the out animation or a swipe. internalHide uses
     * it to choose between animated and immediate removal.
     */
    private var animator: VkSnackbarAnimator? = null
    var onShowCallback: (() -> Unit)? = null
    /**
     * Runs only at the end of the out animation in internalHide, not after a swipe or an immediate
     * removal.
     */
    var onHideCallback: (() -> Unit)? = null
    /**
     * In this code it runs only when the view is swiped away, not on an action-button tap.
     */
    var onActionCallback: (() -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun createContentView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because attachToWindow adds the view itself, with its own layout
        // params.
        val contentView = inflater.inflate(R.layout.vk_snackbar, parent, false)
        contentView.background = createBackground()
        if (elevated) {
            contentView.outlineProvider = OutlineProvider()
        }
        contentView.elevation = elevationPx
        val content = contentView.findViewById<VkSnackbarContentLayout>(R.id.vk_snackbar_content)
        val vgAdditionalViewFrame: ViewGroup = contentView.findViewById(R.id.additional_view_frame)
        // A custom view replaces the default content entirely, so message, action, icon and avatar
        // are never applied.
        if (customView != null) {
            vgAdditionalViewFrame.addView(customView, ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT)
            content.visibility = View.GONE
        } else {
            initDefaultView(content)
            val icon: ImageView = contentView.findViewById(R.id.iv_icon)
            val avatar: VKCircleImageView = contentView.findViewById(R.id.iv_avatar)
            this.icon?.let {
                icon.setImageDrawable(it)
            } ?: icon.hide()
            this.avatarUrl?.let {
                avatar.show()
                avatar.load(it)
            } ?: avatar.hide()
            // The media slot is shown when either image is visible. For example, a null icon with
            // an avatar URL still gives true.
            content.setShowMediaView(icon.isVisible() || avatar.isVisible())
        }

        // A swipe skips the out animation. It clears animator, cancels showing, calls enqueue and
        // then removes the view. onHideCallback is not called.
        FloatingViewGesturesHelper.newBuilder()
            .setOnSwiped { _ ->
                onActionCallback?.invoke()
                animator = null
                VkSnackbarManager.cancelShowing(managersCallback)
                enqueue()
                removeFromWindow()
            }
            .setOnTouch {
                VkSnackbarManager.cancelTimeOfShowing(managersCallback)
            }
            .setOnRelease {
                VkSnackbarManager.startTimeOfShowing(managersCallback)
            }
            .setSlopScale(0.25f)
            .build(contentView)
        onTapCallback?.let {
            // The listener is set only when a callback was supplied. The val is smart-cast to
            // non-null inside the lambda.
            contentView.setOnClickListener {
                onTapCallback.invoke()
            }
        }
        return contentView
    }

    private fun createBackground(): Drawable {
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.setColor(backgroundColor)
        backgroundDrawable.cornerRadius = defaultCornerRadius
        // A plain background is used only for a non-elevated snackbar in a light theme. An
        // elevated snackbar, or one in a dark theme, gets the bordered wrapper.
        return when {
            !elevated && VKThemeHelper.currentTheme().isLight() -> backgroundDrawable
            else -> wrapWithBorder(backgroundDrawable)
        }
    }

    private fun wrapWithBorder(drawable: Drawable) = BorderDrawable(drawable)

    private fun initDefaultView(content: VkSnackbarContentLayout) {
        val textView: TextView = content.findViewById(R.id.tv_message)
        val buttonView: TextView = content.findViewById(R.id.btn_action)
        // With a null message the layout's own text is left unchanged.
        message?.let { textView.text = message }
        if (elevated) {
            textView.setTextColor(context.getColorCompat(R.color.gray_100))
        }
        if (actionText != null) {
            buttonView.text = actionText
        } else {
            buttonView.hide()
        }
        if (actionListener != null) {
            // Returning false never consumes the touch, so the onClick handler on the next line
            // still fires.
            buttonView.setOnTouchListener { _, _ -> false }
            buttonView.onClick { actionListener.invoke(this) }
        }
        // The button counts as visible only when actionText was set, since otherwise it was hidden
        // above.
        if (elevated && buttonView.isVisible()) {
            buttonView.setTextColor(context.getColorCompat(R.color.sky_300))
        }
    }

    /**
     * Attaches snackbar to window and enqueuing to show right now (see [enqueueTimed])
     */
    fun attachTo(window: Window): VkSnackbar {
        // Stored before enqueueTimed so that the later show path finds this window.
        windowRef = WeakReference(window)
        enqueueTimed()
        return this
    }

    private fun attachToWindow() {
        // If neither a window nor an Activity window is available it returns early and leaves
        // snackbarView null, which internalShow checks.
        val window = windowRef?.get() ?: context.toActivity()?.window ?: return
        val snackbarView = createContentView(window.decorView as ViewGroup)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
        // The view gets marginPx on both sides and bottomOffset below, and is centred at the
        // bottom.
        lp.setMargins(marginPx, 0, marginPx, bottomOffset)
        // Added invisible. internalShow hands the view to VkSnackbarAnimator right after this.
        snackbarView.invisible()
        // Remove snackbar if anchor view was hidden or detached
        anchorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutWatcher)
        window.addContentView(snackbarView, lp)
        this.snackbarView = snackbarView
    }

    /**
     * Runs on every global layout of the anchor's tree. The first time the anchor is not VISIBLE
     * or is detached, it hides the view, calls enqueue and unregisters itself, so it acts only
     * once.
     */
    private val layoutWatcher = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (anchorView != null) {
                if (anchorView.visibility != View.VISIBLE || !anchorView.isAttachedToWindow) {
                    snackbarView?.visibility = View.GONE
                    enqueue()
                    anchorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

    private fun removeFromWindow() {
        // If snackbarView is already null the parent is null and no view is removed. The
        // references are still cleared.
        val parent = snackbarView?.parent as? ViewGroup
        parent?.removeView(snackbarView)
        anchorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutWatcher)
        windowRef = null
        snackbarView = null
    }

    fun enqueue() {
        VkSnackbarManager.addToChain(managersCallback)
    }

    fun internalHide() {
        // With an animator, the manager is told, onHideCallback runs and the view is removed only
        // once the out animation ends. Without one, removal happens at once with no callback.
        val currentAnimator = animator
        if (currentAnimator != null) {
            currentAnimator.onOut = {
                VkSnackbarManager.cancelShowing(managersCallback)
                onHideCallback?.invoke()
                animator = null
                removeFromWindow()
            }
            currentAnimator.outOut(true)
        } else {
            removeFromWindow()
        }
    }

    fun internalShow() {
        // The view is rebuilt on every show, so the background and theme colors are read again
        // each time.
        attachToWindow()
        // Without a window attachToWindow leaves snackbarView null, and the entry is released.
        val view = snackbarView ?: run {
            VkSnackbarManager.cancelShowing(managersCallback)
            return
        }
        // A new animator is made for each show. Its onIn runs onShowCallback first, then reports
        // showingStart to the manager.
        animator = VkSnackbarAnimator(view, bottomOffset)
        animator?.let {
            it.onIn = {
                this.onShowCallback?.invoke()
                VkSnackbarManager.showingStart(managersCallback)
            }
            it.inIn(true)
        }
    }

    fun isShown(): Boolean = VkSnackbarManager.running(managersCallback)

    fun enqueueTimed(): VkSnackbar {
        // duration comes from the Builder, 4000 unless setDuration changed it, and is passed
        // unchanged.
        VkSnackbarManager.addToChainAndStartShowing(managersCallback, duration)
        return this
    }

    /**
     * This single object is passed to every VkSnackbarManager call for this snackbar, and routes
     * the manager's show and dismiss to this instance.
     */
    private val managersCallback = object : VkSnackbarManager.Callback {
        override fun show() {
            this@VkSnackbar.internalShow()
        }

        override fun dismiss() {
            this@VkSnackbar.internalHide()
        }
    }

    /**
     * modal becomes elevated in build.
     */
    class Builder(val context: Context, private val modal: Boolean = false) {
        private var bottomOffset = defaultBottomOffset

        private var icon: Drawable? = null
        private var avatarUrl: String? = null
        var message: CharSequence? = null
            private set
        private var actionText: CharSequence? = null
        private var actionListener: ((VkSnackbar) -> Unit)? = null
        private var duration: Long = 4000
        private var customView: View? = null
        private var anchorView: View? = null
        private var backgroundColor: Int? = null
        private var onClickCallback: (() -> Unit)? = null
        /**
         * Sets view from which snackbar needs to enqueue animation.
         * When view is GONE or INVISIBLE snackbar will be dismissed
         */
        fun setAnchorFragment(fragment: Fragment) = apply {
            // Reads fragment.view at call time. If the fragment has no view yet, no anchor is set.
            anchorView = fragment.view
        }

        /**
         * Sets View.
         * Note: MATCH_PARENT is using Layout width, other parameters are using WRAP_CONTENT
         */
        fun setCustomView(view: View) = apply {
            customView = view
        }

        fun setAvatarUrl(avatarUrl: String) = apply {
            // Blank input, such as "  ", is ignored and any earlier URL stays.
            if (avatarUrl.isBlank().not()) {
                this.avatarUrl = avatarUrl
            }
        }

        fun setBackgroundColor(color: Int?) = apply {
            // Passing null restores the default chosen in build.
            this.backgroundColor = color
        }

        fun setOnClickCallback(onClickCallback: (() -> Unit)?) = apply {
            this.onClickCallback = onClickCallback
        }

        fun setIcon(@DrawableRes res: Int) = apply {
            icon = context.getDrawableCompat(res)
        }

        fun setIcon(drawable: Drawable) = apply {
            icon = drawable
        }

        fun setMessage(@StringRes res: Int) = apply {
            setMessage(context.getString(res))
        }

        /**
         * Set snackbar message
         * Note: if you don't set action don't wait it in this field
         */
        fun setMessage(text: CharSequence) = apply {
            message = text
        }

        fun setDuration(duration: Long) = apply {
            this.duration = duration
        }

        fun setAction(text: CharSequence, listener: (VkSnackbar) -> Unit) = apply {
            actionText = text
            actionListener = listener
        }

        fun setActionRes(@StringRes res: Int, listener: (VkSnackbar) -> Unit) = apply {
            setAction(context.getString(res), listener)
        }

        fun setBottomOffset(offset: Int) = apply {
            bottomOffset = offset
        }

        /**
         * Builds and shows snackbar right now
         */
        fun showNow(): VkSnackbar = build().apply { enqueueTimed() }

        /**
         * An explicit background color wins. Otherwise a modal snackbar uses gray_800, and a
         * non-modal one uses the theme's modal_card_background resolved to a color resource.
         */
        fun build() = VkSnackbar(
            context = context,
            elevated = modal,
            bottomOffset = bottomOffset,
            icon = icon,
            avatarUrl = avatarUrl,
            message = message,
            actionText = actionText,
            actionListener = actionListener,
            duration = duration,
            customView = customView,
            anchorView = anchorView,
            backgroundColor = backgroundColor ?: context.getColorCompat(if (modal) {
                R.color.gray_800
            } else {
                VKThemeHelper.resolveColorRes(R.attr.modal_card_background)
            }),
            onTapCallback = onClickCallback
        )

        /**
         * Builds and shows snackbar if only attached to window (see [attachTo])
         */
        fun showIn(window: Window) = build().apply { attachTo(window) }
    }

    private companion object {
        @Px
        val marginPx = Screen.dp(8)
        private val defaultCornerRadius = Screen.dp(8).toFloat()
        private val elevationPx = Screen.dp(16).toFloat()
        /**
         * Half of Screen.dp(1). If that gives 2, the stroke width is 1 and BorderDrawable's inset
         * is 0.5.
         */
        private val strokeHalfWidth = Screen.dp(1).toFloat() / 2

        @Px
        val defaultBottomOffset = Screen.dp(56)

        /**
         * @return [defaultCornerRadius]
         */
        val cornerRadius: Float
            get() = defaultCornerRadius

        /**
         * @return [strokeHalfWidth]
         */
        val defaultStrokeWidth: Float
            get() = strokeHalfWidth

        private val avatarSize = Screen.dp(48)
        private val contentHorizontalPadding = Screen.dp(8)
        private val contentVerticalPadding = Screen.dp(8)
        private val iconSize = Screen.dp(24)
    }

    private class OutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The outline uses the same corner radius as the background, so the elevation shadow
            // follows the rounded shape.
            outline.setRoundRect(0, 0, view.width, view.height, defaultCornerRadius)
        }
    }

    // Draws the wrapped background with a rounded separator-colored stroke on top
    private class BorderDrawable(private val drawable: Drawable) : Drawable() {
        /**
         * A STROKE paint draws half its width on each side of the path. Insetting the rect by half
         * the width keeps the whole stroke inside the bounds.
         */
        private val inset = defaultStrokeWidth / 2
        private val cornerRadius = VkSnackbar.cornerRadius

        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = VKThemeHelper.resolveColor(R.attr.separator_alpha)
            style = Paint.Style.STROKE
            strokeWidth = defaultStrokeWidth
        }

        private val strokeRect = RectF()

        override fun draw(canvas: Canvas) {
            drawable.draw(canvas)
            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint)
        }

        /**
         * Alpha and the color filter reach only the stroke. The wrapped drawable keeps its own.
         */
        override fun setAlpha(alpha: Int) {
            strokePaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            strokePaint.colorFilter = colorFilter
        }

        override fun getOpacity() = PixelFormat.OPAQUE

        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(left, top, right, bottom)
            // The wrapped drawable fills the full bounds while the stroke rect shrinks by inset.
            // For example, bounds 0,0,200,50 with an inset of 0.5 give 0.5,0.5,199.5,49.5.
            drawable.setBounds(left, top, right, bottom)
            strokeRect.set(
                left + inset,
                top + inset,
                right - inset,
                bottom - inset
            )
        }
    }
}
