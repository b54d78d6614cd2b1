package com.vk.core.drawable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import com.vk.core.util.Screen

/**
 * A ring that fills clockwise with the drawable's level (as a ProgressBar sets it), over an
 * optional track; when [spinning], the ring also turns while it runs.
 */
class CircularProgressDrawable(private val spinning: Boolean) : Drawable(), Animatable {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arcBounds = RectF()
    private var trackVisible = true
    private var rotationEnabled = true
    private var angle = 0f
    private val rotator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidateSelf()
        }
    }

    init {
        setStrokeWidth(2f)
    }

    fun setColor(trackColor: Int, progressColor: Int) {
        trackPaint.color = trackColor
        progressPaint.color = progressColor
        invalidateSelf()
    }

    /** Sets the ring width in dp. */
    fun setStrokeWidth(widthDp: Float) {
        val width = Screen.dp(widthDp).toFloat()
        trackPaint.strokeWidth = width
        progressPaint.strokeWidth = width
        invalidateSelf()
    }

    fun setRotationEnabled(enabled: Boolean) {
        rotationEnabled = enabled
        if (!enabled) stop()
    }

    fun setTrackVisible(visible: Boolean) {
        trackVisible = visible
        invalidateSelf()
    }

    override fun start() {
        if (spinning && rotationEnabled && !rotator.isStarted) rotator.start()
    }

    override fun stop() {
        rotator.cancel()
    }

    override fun isRunning() = rotator.isRunning

    override fun onLevelChange(level: Int): Boolean {
        start()
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        val inset = progressPaint.strokeWidth / 2
        val size = minOf(bounds.width(), bounds.height()) / 2f - inset
        arcBounds.set(bounds.exactCenterX() - size, bounds.exactCenterY() - size, bounds.exactCenterX() + size, bounds.exactCenterY() + size)
        if (trackVisible) canvas.drawOval(arcBounds, trackPaint)
        canvas.drawArc(arcBounds, angle - 90f, 360f * level / MAX_LEVEL, false, progressPaint)
    }

    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        progressPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        trackPaint.colorFilter = colorFilter
        progressPaint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private companion object {
        const val MAX_LEVEL = 10000
    }
}
