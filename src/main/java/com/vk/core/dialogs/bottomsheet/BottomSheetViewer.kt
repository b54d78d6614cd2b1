package com.vk.core.dialogs.bottomsheet

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import androidx.appcompat.widget.ListPopupWindow
import com.vk.core.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vk.core.extensions.setBottomOffset
import com.vk.core.extensions.setTopOffset
import com.vk.core.util.Screen
import com.vk.extensions.doOnInsetsApplied
import com.vk.extensions.doOnLayoutChanged
import com.vk.extensions.runDelayed
import com.vk.extensions.setOnBackListener

/**
 * Bottom Sheet that is added to WindowManager (windowManager.addView instead of dialog.setContentView)
 */
class BottomSheetViewer(
    activity: Activity,
    private val callbacks: ViewerCallbacks
) {
    /**
     * Callback that called on View's state changes
     */
    interface ViewerCallbacks {
        /**
         * Creates layout params for view that will be passed to WindowManager.
         * By default returns params for full-screen view
         */
        fun createLayoutParams(): WindowManager.LayoutParams {
            return WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    PixelFormat.RGBA_8888
            ).apply {
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
            }
        }

        /**
         * Returns value that is added to the sheet peek height
         */
        fun getTopInset(): Int

        /**
         * Returns value that is added to the sheet peek height
         */
        fun getBottomInset(): Int

        /**
         * Passes root sheet container to inflate view into with it
         * @param container - FrameLayout that is added to [BottomSheetViewer] layout and contains behaviour of internal BottomSheet
         */
        fun bindSheetContainer(container: ViewGroup)

        /**
         * Passes the controls container of the viewer layout
         * @param container - controls ViewGroup
         */
        fun bindControls(container: ViewGroup)

        /**
         * Callback that called on View attached to Window
         * Normally called when View is shown
         */
        fun onAttached()

        /**
         * Callback that called on View detached from Window
         * Normally called on View is closed
         */
        fun onDetached()

        /**
         * Callback that called when sheet is expanded
         */
        fun onExpanded()

        /**
         * Callback that called when sheet slide offset reaches 0
         */
        fun onHidden() {}

        /**
         * Callback that called when sheet starts to slide
         *
         * @param slideOffset - between -1.0 and 1.0
         */
        fun onSheetSlide(@FloatRange(from = -1.0, to = 1.0) slideOffset: Float)

        /**
         * @return Initial state of the sheet, one of BottomSheetBehavior states
         */
        fun getInitialState(): Int {
            return BottomSheetBehavior.STATE_COLLAPSED
        }

        /**
         * Returns current Draggable state
         */
        fun isDraggable(): Boolean
    }

    private val windowManager = activity.windowManager

    private var popupWindow: ListPopupWindow? = null

    @SuppressLint("InflateParams")
    private val contentView = activity.layoutInflater.inflate(R.layout.bs_viewer_layout, null)

    private val dimView = contentView.findViewById<View>(R.id.bv_dim)

    private val sheetContainer = contentView.findViewById<FrameLayout>(R.id.bv_bottom_sheet_container)

    private val controlsContainer = contentView.findViewById<FrameLayout>(R.id.bv_controls)

    private val sheetBehavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(sheetContainer)

    private var visibleRect = Rect()

    private var animator: Animator? = null

    private var contentHeight = 0

    /**
     * Current BottomSheet slide offset
     */
    private var slideOffset: Float = 0.0f

    init {
        callbacks.bindSheetContainer(sheetContainer)
        callbacks.bindControls(controlsContainer)

        sheetBehavior.isHideable = true
        // Starts hidden so that show() can animate it into the state from getInitialState().
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        contentView.doOnInsetsApplied {
            visibleRect.set(it)
            controlsContainer.setTopOffset(it.top)
            sheetContainer.setTopOffset(it.top)
            // Bottom insets (keyboard or navigation bar) are applied only while the keyboard may
            // target this window or the visible area is 100dp or shorter; otherwise the containers
            // keep their earlier bottom offset.
            if (isImeAllowed() || !isTallEnough()) {
                sheetContainer.setBottomOffset(it.bottom)
                controlsContainer.setBottomOffset(it.bottom)
            }
            if (isTallEnough()) {
                enableSheetIfAttached()
            } else {
                updateSheetState()
            }
        }

        contentView.doOnLayoutChanged {
            // Peek height is the sum of both callback insets and the container's vertical padding.
            // For example, insets 40 and 60 with paddings 8 and 8 give a peek height of 116.
            val height = callbacks.getTopInset() + callbacks.getBottomInset() +
                    sheetContainer.paddingBottom + sheetContainer.paddingTop
            // Runs only when the computed height changes, so repeated layout passes do not restart
            // the animation.
            if (contentHeight != height) {
                contentHeight = height
                animator?.cancel()
                // Outside the collapsed state the peek height is not visible, so it is set at
                // once. While collapsed it is animated over 100 ms so the sheet does not jump.
                if (sheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.peekHeight = height
                } else {
                    animator = ValueAnimator.ofInt(sheetBehavior.peekHeight, height)
                            .setDuration(100L)
                            .apply {
                                // Each frame writes the animated value straight into peekHeight,
                                // which moves the collapsed sheet.
                                addUpdateListener { sheetBehavior.peekHeight = animatedValue as Int }
                            }
                            .apply {
                                start()
                            }
                }
            }
        }

        contentView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                callbacks.onAttached()
            }

            override fun onViewDetachedFromWindow(v: View?) {
                callbacks.onDetached()
            }
        })
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true

        // Focus is needed for the view to receive back key events through setOnBackListener.
        contentView.requestFocus()

        setUpListeners()
    }

    fun toggleHalfExpanded() {
        if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            callbacks.onSheetSlide(0F)
        } else {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    fun setImeFocusable(focusable: Boolean) {
        if (focusable) {
            (contentView.layoutParams as WindowManager.LayoutParams).apply {
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the keyboard target this window. Setting it
                // again blocks the keyboard.
                flags = flags and WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM.inv()
            }
        } else {
            (contentView.layoutParams as WindowManager.LayoutParams).apply {
                flags = flags or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            }
        }
        // Changes to the flags take effect only after the window layout is updated.
        windowManager.updateViewLayout(contentView, contentView.layoutParams)
        sheetBehavior.isDraggable = isTallEnough()
    }

    fun toggleExpanded() {
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            callbacks.onSheetSlide(1F)
        } else {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun updateDraggable(notAllowed: Boolean) {
        // Passing true always makes the sheet non-draggable.
        sheetBehavior.isDraggable = isTallEnough() && isImeAllowed() && !notAllowed
    }

    fun hide() {
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun isExpanded(): Boolean {
        return sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
    }

    fun requestInsets() {
        contentView.requestApplyInsets()
    }

    fun show() {
        windowManager.addView(contentView, callbacks.createLayoutParams())
        // onAttached is invoked by the attach-state listener once the view reaches the window.
        // The initial state is applied 50 ms after addView, not in the same call, so the sheet
        // animates in after the window is added.
        contentView.runDelayed({ sheetBehavior.state = callbacks.getInitialState() }, 50L)
    }

    private fun isTallEnough(): Boolean {
        // visibleRect holds the latest insets, so this compares the bottom inset with 100dp.
        return visibleRect.bottom > Screen.dpToPx(100)
    }

    private fun isImeAllowed(): Boolean {
        // Zero means FLAG_ALT_FOCUSABLE_IM is clear, so the keyboard may target this window.
        return ((contentView.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) == 0
    }

    private fun updateSheetState() {
        sheetBehavior.isDraggable = callbacks.isDraggable()
        contentView.requestFocus()
    }

    private fun enableSheetIfAttached() {
        // Before attachment the draggable flag is left as is. onStateChanged resets it later from
        // callbacks.isDraggable().
        if (!contentView.isAttachedToWindow) {
            return
        }
        sheetBehavior.isDraggable = true
    }

    private fun setUpListeners() {
        // Back goes through three steps: it first closes an open popup, then collapses an expanded
        // sheet, then hides. It always consumes the event.
        contentView.setOnBackListener {
            val popupWindow = popupWindow
            if (popupWindow != null && popupWindow.isShowing) {
                popupWindow.dismiss()
            } else if (isExpanded()) {
                toggleHalfExpanded()
            } else {
                hide()
            }
            true
        }

        dimView.setOnClickListener { hide() }

        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(view: View, slideOffset: Float) {
                this@BottomSheetViewer.slideOffset = slideOffset
                callbacks.onSheetSlide(slideOffset)
                if (slideOffset == 1F) {
                    callbacks.onExpanded()
                }
                if (slideOffset == 0F) {
                    callbacks.onHidden()
                }
                // A negative offset means the sheet is below its collapsed position, so the dim
                // and controls fade linearly. At -0.5 the alpha is 0.5; at -1 it is 0.
                dimView.alpha = if (slideOffset < 0) 1 + slideOffset else 1F
                controlsContainer.alpha = if (slideOffset < 0) 1 + slideOffset else 1F
            }

            override fun onStateChanged(view: View, state: Int) {
                // Every state change resets draggability from the callback and stops any running
                // peek-height animation.
                sheetBehavior.isDraggable = callbacks.isDraggable()
                animator?.cancel()
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    // Reaching the hidden state removes the window, and this detaches the view and
                    // fires onDetached.
                    windowManager.removeView(contentView)
                }
            }
        })
    }
}
