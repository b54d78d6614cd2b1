/*
 * Hosts the full-screen activation sequence as three stacked layers: a screen-off animation, a
 * text-and-image activation panel, and a loading panel with a logo and a progress bar. It
 * implements the contract that the presenter drives. Attaching to the window connects the
 * presenter and detaching disconnects it, so showActivation works only while the view is attached.
 * Finishing stores the enabled setting and, after a delay, runs the optional endAction.
 */
package com.vk.core.ui.milkshake_activation

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.core.R
import com.vk.core.extensions.changeStatusBarColor
import com.vk.core.extensions.circleRevealHide
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.OsUtil
import com.vk.core.util.toActivity
import com.vk.core.util.getColorCompat
import com.vk.core.util.themed
import com.vk.core.view.FitSystemWindowsFrameLayout
import com.vk.extensions.hide
import com.vk.extensions.show

@SuppressLint("ViewConstructor")
class MilkShakeActivationView(
    context: Context,
    fileName: String = "link.example/future",
    private val endAction: (MilkShakeActivationView.() -> Unit)? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FitSystemWindowsFrameLayout(context, attrs, defStyleAttr), MilkshakeActivationContract {

    /**
     * This layer plays the closing-bars animation, and its color is reused as the status bar color
     * and the activation background.
     */
    private val screenOffView = MilkShakeScreenOffView(context)

    private val activationView = LayoutInflater.from(context).inflate(R.layout.activity_milkshake_activation, this, false)
    private val activationText: TextView = activationView.findViewById(R.id.milkshake_activation_text)
    private val activationImage: ImageView = activationView.findViewById(R.id.milkshake_activation_image)

    private val loadingView = LayoutInflater.from(context).inflate(R.layout.activity_milkshake_loading, this, false)
    private val loadingLogo: View = loadingView.findViewById(R.id.milkshake_loading_logo)
    private val loadingProgress: ProgressBar = loadingView.findViewById<ProgressBar>(R.id.milkshake_loading_progress)
        .apply {
            // If the bar has no tint, gray_200 is applied as its tint. The track then uses the
            // same color at alpha 81 (255 × 0.32).
            val color = progressTintList?.defaultColor ?: context.getColorCompat(R.color.gray_200).also { color ->
                progressTintList = ColorStateList.valueOf(color)
            }
            progressBackgroundTintList = ColorStateList.valueOf(
                Color.argb((255 * .32f).toInt(), Color.red(color), Color.green(color), Color.blue(color))
            )
        }

    private var progressAnimator: ValueAnimator? = null

    override fun deleteLastCharacter() {
        val text = activationText.text
        // On empty text nothing is removed.
        if (text.isNotEmpty()) {
            activationText.text = text.subSequence(0, text.length - 1)
        }
    }

    override fun animateProgress(progress: Int, duration: Long) {
        // The previous animator is cancelled and the new one starts from the bar's current value,
        // so a new target takes over smoothly from wherever the bar is.
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofInt(loadingProgress.progress, progress).apply {
            setDuration(duration)
            addUpdateListener { value ->
                loadingProgress.progress = value.animatedValue as Int
            }
            start()
        }
    }

    override fun startScreenOffAnimation(duration: Long, action: () -> Unit) {
        // Only the screen-off layer stays visible while it animates. When it ends, the action
        // runs, then the activation panel replaces it.
        screenOffView.show()
        activationView.hide()
        loadingView.hide()
        screenOffView.startAnimation(duration) {
            action()
            screenOffView.hide()
            activationView.show()
        }
    }

    override fun appendText(sequence: CharSequence, newLine: Boolean) {
        activationText.append(sequence)
        if (newLine)
            activationText.append("\n")
    }

    fun showActivation() {
        // The status bar takes the screen-off color so it matches the covered screen.
        context.toActivity()?.run { changeStatusBarColor(screenOffView.color) }

        if (OsUtil.isAtLeastL())
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR

        // This does nothing until onAttachedToWindow has passed this view to the presenter.
        presenter?.startActivation()
    }

    override fun revealActivation() {
        // Stops applying system window insets before the reveal.
        fitsSystemWindows = false
        // When the loading panel's reveal finishes, the other two layers are hidden and the status
        // bar takes the loading background color, but only if that background is a ColorDrawable.
        loadingView.circleRevealHide(action = {
            screenOffView.hide()
            activationView.hide()
            (loadingView.background as? ColorDrawable)?.color?.let { color ->
                context.toActivity()?.run { changeStatusBarColor(color) }
            }
        })
        loadingLogo.circleRevealHide(420)
        loadingProgress.circleRevealHide(420)
    }

    override fun finishActivation() {
        // Subscribers are notified right away, while endAction runs 500 ms later on this view.
        MilkshakeHelper.setValue(context.themed, value = true, notifySubscribers = true)
        postDelayed({
            endAction?.invoke(this)
        }, 500)
    }

    override fun setActivationImage(resId: Int) {
        activationImage.setImageResource(resId)
        activationImage.circleRevealHide()
    }

    /**
     * The presenter is built once per view from the constructor's file name.
     */
    override var presenter: MilkshakeActivationContract.Presenter? =
        MilkShakeActivationPresenter(fileName)

    init {
        fitsSystemWindows = true
        // Children added later draw above earlier ones, so the loading panel is on top. The -1
        // sizes fill the parent.
        addView(screenOffView, -1, -1)
        addView(activationView, -1, -1)
        addView(loadingView, -1, -1)
        // Matching the screen-off color makes the switch from bars to panel seamless.
        activationView.setBackgroundColor(screenOffView.color)
        screenOffView.hide()
        activationView.hide()
        loadingView.hide()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestApplyInsets()
        presenter?.attachContract(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes pending steps so they stop reaching this view.
        presenter?.detach()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every touch is consumed, so nothing under this view gets input.
        return true
    }
}
