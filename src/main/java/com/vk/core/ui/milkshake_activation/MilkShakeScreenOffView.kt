/*
 * Draws two bars in the gray_900 color that grow from the top and bottom edges toward the middle.
 * startAnimation drives progress from 0 to 50, so at the end each bar covers half the height and
 * together they cover the whole view. onEnd runs both when the animation ends and when it is
 * cancelled.
 */
package com.vk.core.ui.milkshake_activation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.vk.core.R
import com.vk.core.util.getColorCompat

class MilkShakeScreenOffView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        fitsSystemWindows = true
    }

    private var isAnimating = false

    /**
     * The color is read from resources on each access, while the paint copies it once at
     * construction.
     */
    val color get() = context.getColorCompat(R.color.gray_900)

    private var progress = 0f

    private val paint = Paint().apply { color = this@MilkShakeScreenOffView.color }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        val height = canvas.height.toFloat()
        // For example, with height 2000 and progress 25, diff is 500: the top bar spans 0 to 500
        // and the bottom bar spans 1500 to 2000.
        val diff = height * progress / 100f
        val width = canvas.width.toFloat()
        canvas.drawRect(0f, 0f, width, diff, paint)
        canvas.drawRect(0f, height - diff, width, height, paint)
        canvas.restore()
    }

    fun startAnimation(duration: Long, onEnd: () -> Unit) {
        ValueAnimator.ofFloat(0f, 50f).apply {
            interpolator = FastOutSlowInInterpolator()
            setDuration(duration)
            addListener(object : AnimatorListenerAdapter() {
                private fun finish() {
                    isAnimating = false
                    onEnd()
                }

                override fun onAnimationStart(animation: Animator?) {
                    isAnimating = true
                    // Progress resets to 0 at the start so that any bars left from an earlier run
                    // disappear.
                    progress = 0f
                }

                override fun onAnimationCancel(animation: Animator?) = finish()

                override fun onAnimationEnd(animation: Animator?) = finish()
            })
            addUpdateListener {
                progress = it.animatedValue as Float
                // Each frame forces a redraw with the new bar height.
                invalidate()
            }
            start()
        }
    }
}
