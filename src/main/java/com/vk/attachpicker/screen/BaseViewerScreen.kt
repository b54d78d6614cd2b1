/*
 * Animates an image between a list thumbnail and a full-screen viewer, and lets the user dismiss
 * it with a vertical swipe. During each transition the real content view is hidden. A separate
 * ClippingView overlay is scaled, moved and clipped over a background whose alpha fades, and when
 * the animation ends the overlay is hidden again. Touches reach onTouch through
 * TouchInterceptLayout; once a drag passes the swipe test, it ends in dismiss or cancelDismiss,
 * which subclasses implement. Two flags are shared across methods: animating blocks touch and back
 * handling, and pendingClose lets back call dismiss once the viewer is open. getView must run
 * before animateIn or any touch, since it creates the container and the fling limits, and
 * backgroundDrawableAnimation must be set before getView.
 */
package com.vk.attachpicker.screen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import com.vk.attachpicker.util.OrientationLocker
import com.vk.attachpicker.util.Utils
import com.vk.attachpicker.widget.ClippingView
import com.vk.attachpicker.widget.ImageViewerImageView
import com.vk.attachpicker.widget.LocalImageView
import com.vk.core.simplescreen.BaseScreen
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.extensions.doOnLaidOut
import com.vk.extensions.toGone
import com.vk.extensions.toInvisible
import com.vk.extensions.toVisible
import com.vk.imageloader.view.VKZoomableImageView
import com.vk.log.L
import com.vk.mediastore.system.MediaStoreEntry
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

abstract class BaseViewerScreen : BaseScreen() {

    protected val orientationLocker = OrientationLocker()
    /**
     * Assigned only in getView, from the host activity; on the JVM its getter is named
     * viewerActivity.
     */
    @get:JvmName("viewerActivity")
    protected var activity: Activity? = null
        private set
    /**
     * Created in getView. Its background is backgroundDrawableAnimation during transitions and
     * drags, and backgroundDrawable once animateIn finishes.
     */
    protected var container: TouchInterceptLayout? = null
        private set
    /**
     * Overlay that exists only for transitions: made visible at their start and hidden at the end
     * of animateIn or by restoreState. Subclasses assign it; every use is null-safe.
     */
    protected var clippingView: ClippingView? = null
    /**
     * Main-looper handler for the delayed steps in animateIn.
     */
    protected val handler = Handler(Looper.getMainLooper())

    /**
     * Obtained when a single-pointer gesture starts and recycled only on ACTION_CANCEL.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * Fling limits in pixels per second, both filled in getView.
     */
    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0
    val interpolator: Interpolator = AccelerateDecelerateInterpolator()
    /**
     * True while a transition runs; onTouch then ignores events and onBackPressed consumes back.
     */
    private val animating = AtomicBoolean(false)
    /**
     * True only while the viewer is fully open, so that back maps to dismiss.
     */
    private val pendingClose = AtomicBoolean(false)

    /**
     * Down position of the gesture; downY is moved to the current point when a drag begins.
     */
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    /**
     * Current vertical drag distance. In animateOut its sign picks the exit direction when there
     * is no thumbnail.
     */
    private var dragOffset = 0f

    protected var listener: ViewerScreen.Listener? = null

    /**
     * Background shown while the viewer is open; its alpha also follows the drag.
     */
    protected lateinit var backgroundDrawable: Drawable

    /**
     * Background whose alpha is animated in transitions; it must be set before getView, which
     * assigns it to the container.
     */
    protected lateinit var backgroundDrawableAnimation: Drawable

    fun isAnimating(): Boolean = animating.get()

    protected fun setDragOffset(value: Float) {
        dragOffset = value
    }

    /**
     * The overlay starts at the thumbnail crop and grows to fit the screen. Layout is awaited and
     * then a 70 ms delay passes, so the thumbnail's on-screen position and size are final when
     * they are read.
     */
    protected fun animateIn(view: View, thumb: ThumbInfo) {
        container!!.background = backgroundDrawableAnimation
        backgroundDrawableAnimation.alpha = 0
        clippingView?.alpha = 0.0f

        view.doOnLaidOut {
            setAnimating(true)
            orientationLocker.lock(activity)
            setChromeVisible(false)
            contentView.toInvisible()
            handler.postDelayed({
                getHostActivity()?.let {
                    val thumbX = Utils.getViewX(thumb.imageView)
                    val thumbWidth = thumb.imageView?.width ?: 0

                    val thumbHeight = thumb.imageView?.height ?: 0

                    // Top and bottom system-bar space that the fit and centering take into
                    // account, chosen by whether the host is fullscreen.
                    val initialTop = if (Screen.isFullscreen(it)) 0 else Screen.statusBarHeight()
                    val initialBottom = if (Screen.isFullscreen(it)) Screen.navigationBarHeight(getHostActivity()!!) else 0
                    val shiftY = Utils.getViewY(thumb.imageView)
                    // Its left and top are added to the thumbnail position, and their absolute
                    // values become the initial clip insets.
                    val initialCrop = LocalImageView.computeCropRect(thumbWidth, thumbHeight, thumb.imageWidth,
                            thumb.imageHeight, false)

                    clippingView?.toVisible()
                    clippingView?.loadEntry(thumb.entry, false)

                    clippingView?.alpha = 1.0f
                    clippingView?.pivotX = 0f
                    clippingView?.pivotY = 0f
                    clippingView?.scaleX = 1.0f
                    clippingView?.scaleY = 1.0f
                    clippingView?.translationX = thumbX + initialCrop.left
                    clippingView?.translationY = shiftY + initialCrop.top

                    val lp = clippingView?.layoutParams
                    // Without layout params the overlay cannot be sized, so no transition is
                    // built.
                    if (lp == null) return@postDelayed
                    lp.width = (initialCrop.right - initialCrop.left).toInt()
                    lp.height = (initialCrop.bottom - initialCrop.top).toInt()
                    clippingView?.setLayoutParams(lp)

                    // Scale that fits the cropped thumbnail into the screen area
                    val imageScaleX = min(Screen.width() / lp.width.toFloat(), (Screen.height() - initialTop - bottomInset) / lp.height.toFloat())

                    // Example: a 200x150 crop on a 1080x1920 screen with initialTop 72 and no
                    // insets gives a scale of min(5.4, 12.32) = 5.4. That makes it 1080x810, with
                    // toLeft 0 and toTop (1920 - 810) / 2 = 555.
                    val scaledWidth = lp.width * imageScaleX
                    val scaledHeight = lp.height * imageScaleX

                    val toLeft = (Screen.width() - scaledWidth) / 2f
                    val toTop = (Screen.height() + initialBottom - scaledHeight - bottomInset) / 2f

                    // The crop offset, taken as a positive clip, hides the part of the image that
                    // the thumbnail itself crops away.
                    val clipHorizontal = Math.abs(initialCrop.left).toInt()
                    val clipVertical = Math.abs(initialCrop.top).toInt()

                    clippingView?.setClipHorizontal(clipHorizontal)
                    clippingView?.setClipVertical(clipVertical)

                    val location = IntArray(2)
                    thumb.sourceView?.getLocationOnScreen(location)

                    // Clip the parts of the thumbnail hidden outside its source view
                    var initialClipTop = (location[1] - initialTop - (shiftY + initialCrop.top)).toInt()
                    // A negative value means the thumbnail is not cut off at that edge, so no clip
                    // is applied there.
                    initialClipTop = if (initialClipTop < 0) 0 else initialClipTop
                    // How far the crop rect reaches past the bottom of the source view, measured
                    // in the same coordinates as the top clip.
                    var initialClipBottom = (shiftY + initialCrop.top + lp.height - (location[1] + (thumb.sourceView?.height ?: 0) - initialTop)).toInt()
                    initialClipBottom = if (initialClipBottom < 0) 0 else initialClipBottom

                    // The vertical clip never drops below the crop's own clip, so the hidden
                    // margin stays hidden.
                    initialClipTop = Math.max(initialClipTop, clipVertical)
                    initialClipBottom = Math.max(initialClipBottom, clipVertical)

                    val animatorSet = AnimatorSet()

                    // All values animate from the overlay's current state to the full-screen
                    // target. The background goes from 0 to 255 and every clip goes to 0.
                    val animators: MutableList<Animator> = arrayListOf(
                            ObjectAnimator.ofFloat(clippingView, View.SCALE_X, imageScaleX),
                            ObjectAnimator.ofFloat(clippingView, View.SCALE_Y, imageScaleX),
                            ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_X, toLeft),
                            ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_Y, toTop),
                            ObjectAnimator.ofInt(backgroundDrawableAnimation, DrawableUtils.ALPHA, 0, 255),
                            ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_HORIZONTAL, clipHorizontal, 0),
                            ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_TOP, initialClipTop, 0),
                            ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_BOTTOM, initialClipBottom, 0)
                    )
                    // Subclass animators join the same set, so they share the 250 ms duration and
                    // the interpolator.
                    animators.addAll(inAnimators)

                    animatorSet.playTogether(*animators.toTypedArray<Animator>())
                    animatorSet.interpolator = interpolator
                    animatorSet.duration = 250
                    // At the end the content view replaces the overlay, the orientation unlocks,
                    // and pendingClose turns on so that back dismisses.
                    animatorSet.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            container!!.background = backgroundDrawable
                            clippingView?.toGone()
                            contentView.toVisible()
                            onOpened()
                            orientationLocker.unlock(activity)
                            setChromeVisible(true)
                            setAnimating(false)
                            setPendingClose(true)
                        }

                        override fun onAnimationStart(animation: Animator) {
                            // The list thumbnail is hidden 70 ms after the start, once the overlay
                            // already covers it.
                            handler.postDelayed({ thumb.thumbView?.toInvisible() }, 70L)
                        }

                        // A cancelled animation still reaches the open state.
                        override fun onAnimationCancel(animation: Animator) {
                            onAnimationEnd(animation)
                        }
                    })
                    // A one-frame delay at 60 fps, so that the layout change applied above takes
                    // effect first.
                    animatorSet.startDelay = 16L
                    animatorSet.start()
                }
            }, 70L)
        }
    }

    /**
     * Runs the reverse of animateIn. The overlay is placed exactly where the content appears now,
     * including zoom and drag shrink. It then animates back to the thumbnail, or slides off screen
     * when thumb is null.
     */
    protected fun animateOut(thumb: ThumbInfo?) {
        contentView.toInvisible()

        val finalScale = imageScale
        // The display rect is read through a cast, which requires imageView to be a
        // VKZoomableImageView.
        val imageView = imageView
        val originalCrop =
                when (imageView) {
                    null -> null
                    else -> (imageView as VKZoomableImageView).displayRect
                }

        container?.background = backgroundDrawableAnimation
        orientationLocker.lock(activity)
        setAnimating(true)
        clippingView?.toVisible()
        setChromeVisible(false)

        var initialCrop: RectF? = null
        val lp = clippingView?.layoutParams
        // With a sized thumbnail, the overlay takes the thumbnail crop size. When the viewer image
        // has the same aspect ratio, within 0.001, the crop is recomputed from the viewer image's
        // own dimensions.
        if (thumb != null && thumb.hasSize()) {

            val thumbWidth = thumb.imageView?.width ?: 0
            val thumbHeight = thumb.imageView?.height ?: 0

            initialCrop = LocalImageView.computeCropRect(thumbWidth, thumbHeight, thumb.imageWidth, thumb.imageHeight, false)
                    ?: return

            lp?.width = (initialCrop.right - initialCrop.left).toInt()
            lp?.height = (initialCrop.bottom - initialCrop.top).toInt()
            if (imageView?.hasImage() == true && Math.abs(imageView.getImageAspectRatio() - initialCrop.width() / initialCrop.height()) < 0.001f) {
                clippingView?.loadEntry(imageView.getEntry(), true)

                val width = thumb.imageView?.width ?: 0

                val height = thumb.imageView?.height ?: 0

                initialCrop.set(LocalImageView.computeCropRect(width, height, imageView.getImageWidth(), imageView.getImageHeight(), false))
            } else {
                clippingView?.loadEntry(imageView?.getEntry(), false)
            }
        } else if (imageView?.hasImage() == true) {
            clippingView?.loadEntry(imageView.getEntry(), true)
            initialCrop = LocalImageView.computeCropRect(imageView.width, imageView.height, imageView.getImageWidth(), imageView.getImageHeight(), false)
        }

        clippingView?.setLayoutParams(lp)

        val finalTop = if (Screen.isFullscreen(getHostActivity())) 0 else Screen.statusBarHeight()
        val finalBottom = if (Screen.isFullscreen(getHostActivity())) Screen.navigationBarHeight(getHostActivity()) else 0
        // Same fit rule as animateIn. A missing layout param counts as 1 here and as 0 in the
        // sizes below.
        val outScale = min(Screen.width() / (lp?.width ?: 1).toFloat(), (Screen.height() - bottomInset) / (lp?.height ?: 1).toFloat())

        // Includes contentView scale, so a drag-shrunk image (0.9 to 1) is matched exactly.
        val finalWidth: Float = (lp?.width ?: 0) * finalScale * outScale * contentView.scaleX
        val finalHeight: Float = (lp?.height ?: 0) * finalScale * outScale * contentView.scaleY

        val toLeft = (Screen.width() - finalWidth) / 2f
        val toTop = (Screen.height() + finalBottom - finalHeight) / 2f

        // When zoomed, the overlay is centred on the image's display rect rather than the screen;
        // the offset adds the top bar height.
        if (finalScale != 1f && originalCrop != null) {

            // Start from the zoomed position of the image on screen
            val from = RectF(toLeft, toTop, toLeft + finalWidth, toTop + finalHeight)

            val center = originalCrop.centerX()
            val toCenter = from.centerX()

            val yCenter = originalCrop.centerY()
            val yToCenter = from.centerY()

            val offset = finalTop.toFloat()

            clippingView?.translationX = toLeft + (center - toCenter)
            clippingView?.translationY = toTop + (yCenter - yToCenter + offset) - bottomInset / 2
        } else {
            clippingView?.translationX = toLeft
            clippingView?.translationY = toTop + dragOffset - bottomInset / 2
        }
        clippingView?.scaleX = finalScale * outScale * contentView.scaleX
        clippingView?.scaleY = finalScale * outScale * contentView.scaleY

        val animatorSet = AnimatorSet()
        // The clip values are recomputed with the same rules as animateIn, so the overlay ends
        // exactly at the thumbnail.
        if (thumb != null) {
            val x1 = initialCrop?.left ?: 0f
            val clipHorizontal = Math.abs(x1).toInt()
            val y1 = initialCrop?.top ?: 0f
            val clipVertical = Math.abs(y1).toInt()

            val thumbX = Utils.getViewX(thumb.imageView)
            val shiftY = Utils.getViewY(thumb.imageView)

            val location = IntArray(2)
            thumb.sourceView?.getLocationOnScreen(location)

            var clipTop = (location[1] - finalTop - (shiftY + (initialCrop?.top ?: 0f))).toInt()
            clipTop = if (clipTop < 0) 0 else clipTop

            var clipBottom = ((initialCrop?.top ?: 0f) + shiftY + ((initialCrop?.bottom ?: 0f) - (initialCrop?.top ?: 0f)) - (location[1] + (thumb.sourceView?.height ?: 0) - finalTop)).toInt()
            clipBottom = if (clipBottom < 0) 0 else clipBottom

            clipTop = Math.max(clipTop, clipVertical)
            clipBottom = Math.max(clipBottom, clipVertical)

            val animators: MutableList<Animator> = arrayListOf(
                    ObjectAnimator.ofFloat(clippingView, View.SCALE_X, 1f),
                    ObjectAnimator.ofFloat(clippingView, View.SCALE_Y, 1f),
                    ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_X, thumbX + (initialCrop?.left ?: 0f)),
                    ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_Y, shiftY + (initialCrop?.top ?: 0f)),
                    ObjectAnimator.ofInt(backgroundDrawableAnimation, DrawableUtils.ALPHA, 0),
                    ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_HORIZONTAL, clipHorizontal),
                    ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_TOP, clipTop),
                    ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_BOTTOM, clipBottom)
            )
            animators.addAll(outAnimators)
            animatorSet.playTogether(*animators.toTypedArray<Animator>())
        } else {
            // Without a thumbnail the overlay fades out and slides off the screen. A dragOffset of
            // 0 or more exits downward; for example, -40 slides up to -Screen.height().
            val animators: MutableList<Animator> = arrayListOf(
                    ObjectAnimator.ofInt(backgroundDrawableAnimation, DrawableUtils.ALPHA, 0),
                    ObjectAnimator.ofFloat(clippingView, View.ALPHA, 0f),
                    ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_Y, if (dragOffset >= 0f) Screen.height().toFloat() else -Screen.height().toFloat())
            )
            animators.addAll(outAnimators)
            animatorSet.playTogether(*animators.toTypedArray<Animator>())
        }
        animatorSet.duration = 250L
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Clears the drag transform, shows the thumbnail again and calls onHidden. fadeOut is
            // posted so that it runs after this callback, and only then are the flags cleared.
            override fun onAnimationEnd(animation: Animator) {
                setDragOffset(0f)
                contentView.translationY = 0f
                contentView.scaleX = 1.0f
                contentView.scaleY = 1.0f
                thumb?.thumbView?.toVisible()
                onHidden()
                container?.post { fadeOut() }

                orientationLocker.unlock(activity)
                setAnimating(false)
                setPendingClose(false)
            }

            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd(animation)
            }
        })
        animatorSet.interpolator = interpolator
        animatorSet.startDelay = 16L
        animatorSet.start()
    }

    /**
     * Hook for showing or hiding surrounding UI; it does nothing by default.
     */
    open fun setChromeVisible(visible: Boolean) {}

    fun setPendingClose(value: Boolean) {
        pendingClose.set(value)
    }

    fun setOrientationLocked(locked: Boolean) {
        orientationLocker.setEnabled(locked)
    }

    /**
     * Returns true only on the event that starts a drag. From onInterceptTouchEvent, that true
     * takes the rest of the gesture away from the children.
     */
    open fun onTouch(event: MotionEvent): Boolean {
        if (isAnimating()) return false

        // Only a single-pointer down with no drag in progress starts tracking, and it locks
        // orientation for the gesture.
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            if (!dragging && event.pointerCount == 1) {
                downX = event.x
                downY = event.y
                dragging = false
                orientationLocker.lock(activity)
                velocityTracker = VelocityTracker.obtain()
                velocityTracker!!.addMovement(event)
            }
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1) {
            velocityTracker?.addMovement(event)
            val dx: Float = Math.abs(event.x - downX)
            val dy: Float = Math.abs(event.y - downY)
            // Start a vertical swipe-to-dismiss drag only when not zoomed
            if (!dragging && imageScale == 1.0f && dy >= Screen.dp(30) && dy / 2 > dx) {
                dragging = true
                // Moving the origin to the current point makes the offset start at 0, so the
                // content does not jump.
                downY = event.y
                return true
            } else if (dragging) {
                val offs = event.y - downY

                dragOffset = offs

                // f runs from 1 with no drag down to 0 at half the container height. Example,
                // height 2000: an offset of 250 gives f 0.75, alpha 191 and scale 0.95. An offset
                // of 500 or more gives f 0, alpha 127 and scale 0.9.
                val f = 1f - Math.min(Math.abs(offs), (container?.height ?: 0) / 2f) / ((container?.height ?: 0) / 2f)
                backgroundDrawableAnimation.alpha = Math.max(127f, 255 * f).toInt()
                backgroundDrawable.alpha = Math.max(127f, 255 * f).toInt()
                contentView.translationY = offs

                var scale = 0.9f
                if (f in 0.5f..1f) {
                    scale += (1f - 0.9f) * ((f - 0.5f) / 0.5f)
                }
                contentView.scaleX = scale
                contentView.scaleY = scale
            }
        } else if (event.actionMasked == MotionEvent.ACTION_CANCEL || event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            // Velocity is in pixels per second, because the unit passed is 1000.
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                velocityTracker?.let {
                    it.addMovement(event)
                    it.computeCurrentVelocity(1000)
                }
            }
            if (dragging) {
                // With no tracker, the release counts as a fling. Otherwise the speed must lie
                // strictly between the two limits.
                var moveToNext = true
                velocityTracker?.let {
                    moveToNext = Math.abs(it.yVelocity) > minFlingVelocity && Math.abs(it.yVelocity) < maxFlingVelocity
                }
                val dy = Math.abs(downY - event.y)
                // Dismisses when the drag passes one sixth of the container height, 300 px on an
                // 1800 px container, or on a fling.
                if (dy > (container?.height ?: 0) / 6.0f || moveToNext) {
                    dismiss()
                } else {
                    cancelDismiss()
                }
                dragging = false
            } else {
                // Only a release without a drag unlocks orientation here.
                orientationLocker.unlock(activity)
            }
            if (event.actionMasked == MotionEvent.ACTION_CANCEL && velocityTracker != null) {
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return false
    }

    /**
     * Prepares the container and fling limits, then builds the view in BaseScreen.
     * backgroundDrawableAnimation must already be set.
     */
    override fun getView(inflater: LayoutInflater): View {
        activity = getHostActivity()
        container = TouchInterceptLayout(activity!!)
        container?.background = backgroundDrawableAnimation
        container?.isFocusable = false

        val vc = ViewConfiguration.get(activity)
        // Raising the minimum sixteenfold means a slow release does not count as a fling.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity

        return super.getView(inflater)
    }

    fun setAnimating(value: Boolean) {
        animating.set(value)
    }

    /**
     * Consumes back while animating, dismisses when open, and otherwise leaves back to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (isAnimating()) return true
        if (isPendingClose) {
            dismiss()
            return true
        }
        return false
    }

    val isPendingClose get() = pendingClose.get()

    /**
     * Cast to VKZoomableImageView in animateOut; hasImage, the aspect ratio and the image size
     * pick the crop there.
     */
    abstract val imageView: ImageViewerImageView?

    abstract val contentView: View

    /**
     * Subtracted from the screen height when fitting and centering the overlay.
     */
    abstract val bottomInset: Float

    abstract val inAnimators: List<ObjectAnimator>

    abstract val outAnimators: List<ObjectAnimator>

    /**
     * The drag can start only when this is exactly 1. animateOut multiplies the overlay scale by
     * it.
     */
    abstract val imageScale: Float

    abstract fun cancelDismiss()

    abstract fun dismiss()

    abstract fun onHidden()

    abstract fun onOpened()

    /**
     * Resets drag state, clears the overlay bitmap and closes the screen through BaseScreen. Any
     * exception is logged and goes no further.
     */
    protected fun clearImage() {
        try {
            dragOffset = 0.0f
            contentView.translationY = 0.0f
            contentView.scaleX = 1.0f
            contentView.scaleY = 1.0f
            clippingView?.setImageBitmap(null)
            releaseSuper()
            clippingView?.setAlpha(1.0f)
        } catch (err: Exception) {
            L.error("ImageViewer", err)
        }
    }

    /**
     * An 83 ms fade of the overlay, followed by clearImage; a cancel also ends in clearImage.
     */
    fun fadeOut() {
        try {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(ObjectAnimator.ofFloat(clippingView, View.ALPHA, 1.0f, 0.0f))
            animatorSet.duration = 83L
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    clearImage()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    onAnimationEnd(animation)
                }
            })
            animatorSet.start()
        } catch (err: Exception) {
            L.error("ImageViewer", err)
        }
    }

    /**
     * Returns to the open state at once, with no animation.
     */
    protected fun restoreState() {
        dragOffset = 0.0f
        contentView.translationY = 0.0f
        backgroundDrawableAnimation.alpha = 255
        clippingView?.toGone()
        setChromeVisible(true)
        setPendingClose(true)
        onOpened()
    }

    /**
     * Hides and clears the viewer at once: transforms are reset, flags cleared, onHidden called
     * and the image released.
     */
    protected fun reset() {
        setDragOffset(0.0f)
        contentView.translationY = 0.0f
        contentView.scaleX = 1.0f
        contentView.scaleY = 1.0f
        contentView.visibility = View.INVISIBLE

        setChromeVisible(false)
        orientationLocker.unlock(activity)

        setPendingClose(false)
        onHidden()
        clearImage()
        setAnimating(false)
    }

    /**
     * Calls BaseScreen's close directly, skipping any override of close in subclasses.
     */
    fun releaseSuper() {
        super.close()
    }

    interface ThumbProvider {
        /**
         * May return null; animateOut accepts a null thumb.
         */
        fun getItemInfo(index: Int): ThumbInfo?
    }

    /**
     * sourceView bounds the visible area of the thumbnail, thumbView is hidden while the viewer is
     * open, imageView gives position and size, and entry is loaded into the overlay.
     */
    class ThumbInfo {
        var sourceView: View? = null
        var thumbView: View? = null
        var entry: MediaStoreEntry? = null
        var imageView: LocalImageView? = null

        var imageWidth = 0
        var imageHeight = 0

        /**
         * Both image dimensions must be positive; otherwise animateOut skips sizing the overlay
         * from the thumbnail.
         */
        fun hasSize(): Boolean = imageWidth > 0 && imageHeight > 0
    }

    /**
     * Routes both intercepted and direct touch events to onTouch, so drags are seen even over
     * children that handle touches.
     */
    protected inner class TouchInterceptLayout(context: Context) : FrameLayout(context) {
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            return this@BaseViewerScreen.onTouch(ev)
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            return this@BaseViewerScreen.onTouch(ev)
        }
    }

    companion object
}
